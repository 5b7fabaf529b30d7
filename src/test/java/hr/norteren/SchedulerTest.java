/*
 * Robolectric tests of the hourly download schedule: SchedulerActivity's grid of hours,
 * AlarmReceiver's boot and alarm handling, and the saved_synchours preference they share. As the
 * assertions show, that preference is a 24-character string, one character per hour: '0' for no
 * download, '1' for any connection and 'w' for Wi-Fi only. Alarms are read back through
 * ShadowAlarmManager and started services through ShadowApplication.
 */
package hr.norteren;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** A slot cycles no download, any connection, Wi-Fi only, each tap saved; the alarm is set; the Q&A opens. */
    @Test
    public void slotCyclesAndIsSaved() {
        SchedulerActivity s = Robolectric.buildActivity(SchedulerActivity.class).setup().get();
        // Opening the screen already schedules an alarm on the elapsed-realtime clock.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarms().getNextScheduledAlarm().type);
        LinearLayout afternoon = (LinearLayout) s.findViewById(R.id.scheduler_afternoon);
        // Each tap on the fourth afternoon slot moves hour index 15 to its next state, '1', then
        // 'w', then back to '0', and saves it at once.
        for (String hours : new String[] {"000000000000000100000000", "000000000000000w00000000", "000000000000000000000000"}) {
            afternoon.getChildAt(3).performClick();
            assertEquals(hours, prefs.getString("saved_synchours", ""));
        }
        TextView inexact = (TextView) s.findViewById(R.id.scheduler_qa_inexact);
        TextView doze = (TextView) s.findViewById(R.id.scheduler_qa_doze);
        // Tapping a question replaces its text with the matching answer.
        inexact.performClick();
        doze.performClick();
        assertEquals(s.getString(R.string.scheduler_ui_a_inexact), inexact.getText().toString());
        assertEquals(s.getString(R.string.scheduler_ui_a_doze), doze.getText().toString());
    }

    /** Boot sets the alarm again only with a schedule. */
    @Test
    public void bootResetsAlarmOnlyWithSchedule() {
        // With no saved schedule, boot sets no alarm.
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().getNextScheduledAlarm());
        prefs.edit().putString("saved_synchours", "000000000000000000000001").commit();
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With one hour enabled, the alarm repeats every 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, alarms().getNextScheduledAlarm().interval);
    }

    /** The hourly alarm downloads the opted-in list, Wi-Fi only for 'w', once an hour; never in a '0' hour. */
    @Test
    public void hourlyAlarmStartsDownloadOncePerHour() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        prefs.edit().putString("saved_synchours", "wwwwwwwwwwwwwwwwwwwwwwww").commit();
        // An explicit intent with no action stands for the alarm firing.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        Intent started = app.getNextStartedService();
        assertEquals("#sr_opt_in_sr", started.getStringExtra("subreddit"));
        assertEquals(true, started.getBooleanExtra("wifi_only", false));
        // A second firing within the same hour starts nothing.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        assertNull(app.getNextStartedService());

        // alarm_fired is removed so the once-per-hour rule cannot be what stops the next start;
        // only the all-'0' schedule can.
        prefs.edit().putString("saved_synchours", "000000000000000000000000").remove("alarm_fired").commit();
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        assertNull(app.getNextStartedService());
    }
}
