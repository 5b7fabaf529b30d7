package hr.norteren;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
    /*
        - A boot broadcast reschedules the hourly alarm if any sync hour is set.
        - The hourly alarm (no action) starts a download if the current hour
          is marked in the saved sync hours.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("alarm", "alarm is fired");
        AnalyticsLogger.init(context);

        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        // One character per hour of the day, indexed by HOUR_OF_DAY 0–23. '0' means no sync, 'w'
        // means Wi-Fi only, and any other character syncs on any network. The default turns off
        // every hour.
        String synchours = sh.getString("saved_synchours", "000000000000000000000000");
        if (intent.getAction() != null)
        {
            // If this was a device reboot and there is at least one sync hour -> reschedule the hour-event.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            {
                if (! synchours.equals("000000000000000000000000"))
                    scheduleAlarm(context);
            }
            // Any other broadcast that carries an action is ignored; only the action-less alarm
            // intent reaches the hourly check.
            return;
        }

        // Hourly alarm: check if it should start a download or not.
        // If this method already ran in this same hour, bail out.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Storing the last handled hour turns a second delivery within the same hour into a no-op.
        if (sh.getInt("alarm_fired", -1) == hour)
        {
            Log.i("alarm", "onReceive: duplicated firing on the same hour.");
            return;
        }
        sh.edit().putInt("alarm_fired", hour).apply();

        // Start service if chosen hour is in the hour-string.
        char currentSyncHour = synchours.charAt(hour);
        if (currentSyncHour != '0')
        {
            boolean wifiOnly = (currentSyncHour == 'w');
            DownloadService.startDownload(context, wifiOnly, "#sr_opt_in_sr");
        }
    }


    public static void scheduleAlarm(Context context)
    {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Alarms do not survive a reboot, hence the boot branch in onReceive. ELAPSED_REALTIME
        // does not wake the device, and trigger time 0 is already past, so the first delivery
        // comes as soon as the system allows. The same request code with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent, so calling this again replaces the alarm instead of adding a
        // second one.
        mgr.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                0L,
                AlarmManager.INTERVAL_HOUR,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
