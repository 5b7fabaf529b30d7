/*
 * Shows the 24 hours of a day as slots in four rows of six and lets the user tap a slot to cycle
 * its download mode. The modes are stored as a 24-character string in default shared preferences
 * under saved_synchours. Each character is '0' for no download, '1' for any connection or 'w' for
 * Wi-Fi only, and the slot's background color mirrors it. onCreate reads the string, builds and
 * colors the slot views and fills the help texts; onClick advances one slot, shows a snackbar and
 * saves at once; onPause sends the same string to analytics.
 */
package hr.norteren;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This activity helps the user set up a download schedule.
 * The main screen shows a timeline of the 24 hours in a day using multiple rows of colored buttons.
 * Each slot cycles between three download states (this information is saved).
 */
public class SchedulerActivity extends AppCompatActivity implements View.OnClickListener {

    AppSettings settings;

    // array of all the hour slots in a 24 hour day
    char[] slotStates = new char[24];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = AppSettings.getInstance(this);
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduler);
        AlarmReceiver.scheduleAlarm(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.scheduler_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored string must hold at least 24 characters, since charAt is read for every slot;
        // the default is 24 zeros, meaning every slot is off.
        String slotsStr = PreferenceManager.getDefaultSharedPreferences(this).getString("saved_synchours",
                "000000000000000000000000");

        for (int i=0; i < 24; i++)
        {
            slotStates[i] = slotsStr.charAt(i);
        }

        // Converts 2 dp margins and 5 dp padding to pixels; at density 2.0 that is 4 px and 10 px,
        // and the int cast truncates toward zero.
        float scale = getResources().getDisplayMetrics().density;
        int margins = (int)(1f*2*scale);
        int padding = (int)(1f*5*scale);

        // layout params for the slot buttons
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margins, margins, margins, margins);

        // a layout for each row of buttons
        LinearLayout night = (LinearLayout) findViewById(R.id.scheduler_night);
        LinearLayout morning    = (LinearLayout) findViewById(R.id.scheduler_morning);
        LinearLayout afternoon  = (LinearLayout) findViewById(R.id.scheduler_afternoon);
        LinearLayout evening    = (LinearLayout) findViewById(R.id.scheduler_evening);

        // put each hour slot in its respective row:  0:00-6:00 night, 6:00-12:00 morning, 12:00-18:00 afternoon, 18:00-0:00 evening
        for (int i=0; i < 24; i++)
        {
            // The three steps pick the row by hour: for i = 12 the first step gives morning, the
            // second afternoon, and the third keeps afternoon, while i = 18 ends in evening.
            LinearLayout parent = i > 5 ? morning : night;
            parent = i > 11 ? afternoon : parent;
            parent = i > 17 ? evening : parent;

            TextView slot = new TextView(this);
            // The tag holds the hour so onClick can find the slot's index.
            slot.setTag(i);

            // Hours below 10 get a leading zero, so hour 7 shows "07:00", "to" and "07:59" on
            // three lines.
            slot.setText( i < 10 ? "0"+i+":00\nto\n0"+i+":59" : i+":00\nto\n"+i+":59");
            // Any character other than 'w' or '1' is drawn as off.
            if (slotStates[i] == 'w')
                slot.setBackgroundColor(0xFF53A9FF);
            else
            if (slotStates[i] == '1')
                slot.setBackgroundColor(0xFF40ff40);
            else
                slot.setBackgroundColor(0xEEFFFFFF);

            slot.setTextColor(0xCC000000);
            slot.setPadding(padding, padding, padding, padding);
            slot.setGravity(Gravity.CENTER);
            slot.setOnClickListener(this);

            parent.addView(slot, params);
        }

        int color = ThemeUtils.selfTextColor;
        // The rows get the theme text color, which shows through the 2 dp margins around each slot
        // as lines between the slots.
        findViewById(R.id.scheduler_morning).setBackgroundColor(color);
        findViewById(R.id.scheduler_afternoon).setBackgroundColor(color);
        findViewById(R.id.scheduler_evening).setBackgroundColor(color);
        findViewById(R.id.scheduler_night).setBackgroundColor(color);

        // The swatch colors in this text match the slot colors used in onCreate and onClick.
        String tutorial = "Set up an automatic download schedule by tapping on the time slots below to choose from 3 options:<br><" +
                "span style='background-color:#ffffff;'>&nbsp;&nbsp;&nbsp;&nbsp;</span> do not download<br><" +
                "span style='background-color:#40ff40;'>&nbsp;&nbsp;&nbsp;&nbsp;</span> download on any connection<br><" +
                "span style='background-color:#53a9ff;'>&nbsp;&nbsp;&nbsp;&nbsp;</span> download on Wi-Fi only";
        ((TextView)findViewById(R.id.scheduler_tutorial_text)).setText(Html.fromHtml(tutorial));

        Spanned q_inexact = Html.fromHtml(getString(R.string.scheduler_ui_q_inexact));
        Spanned a_inexact = Html.fromHtml(getString(R.string.scheduler_ui_a_inexact));
        TextView inexactQa = ((TextView)findViewById(R.id.scheduler_qa_inexact));
        inexactQa.setText(q_inexact);
        inexactQa.setOnClickListener(new ScheduleTextClickListener(this, inexactQa, a_inexact));

        Spanned q_doze = Html.fromHtml(getString(R.string.scheduler_ui_q_doze));
        Spanned a_doze = Html.fromHtml(getString(R.string.scheduler_ui_a_doze));
        TextView dozeQa = ((TextView)findViewById(R.id.scheduler_qa_doze));
        dozeQa.setText(q_doze);
        dozeQa.setOnClickListener(new SchedulerTextClickListener(this, dozeQa, a_doze));
    }

    // saves the slot states to the preferences
    private void saveSlots(){
        // Joins the 24 state characters in slot order, the same layout onCreate reads back.
        StringBuilder sb = new StringBuilder(32);
        for (char c: slotStates)
        {
            sb.append(c);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("saved_synchours", sb.toString());
        // commit writes synchronously on the calling thread, so the choice is stored before
        // onClick returns.
        editor.commit();
    }



    // called when user clicks one of the time slots
    @Override
    public void onClick(View v) {
        // The tag was set as an Integer in onCreate, and the cast unboxes it to the slot index.
        int i = (int)v.getTag();
        String msg = "";
        // States cycle from off to any connection to Wi-Fi only and back to off; the last branch
        // also turns any unrecognized character into '1'.
        if (slotStates[i] == 'w'){
            slotStates[i] = '0';
            v.setBackgroundColor(0xEEFFFFFF); // white = no download
            msg = "Do not download at this time slot.";
        }
        else
        if (slotStates[i] == '1'){
            slotStates[i] = 'w';
            v.setBackgroundColor(0xFF53A9FF); // blue = Wi-Fi only
            msg = "Download only if connected to Wi-Fi.";
        }
        else{
            slotStates[i] = '1';
            v.setBackgroundColor(0xFF40ff40); // green
            String t = "";
            // Builds a 12-hour label: 0 is midnight, 12 is noon, 15 gives "3 pm." and 9 gives "9
            // am.".
            if (i == 0)
                t = "midnight.";
            else
            if (i == 12)
                t = "noon.";
            else
                t = i > 12 ? (i-12)+" pm." : i+" am.";
            msg = "Download within an hour after "+t;
        }
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG).show();

        // Saved on every tap, so the latest state is kept however the screen is left.
        saveSlots();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Builds the same string as saveSlots only to report it to analytics; nothing is saved
        // here.
        StringBuilder sb = new StringBuilder(32);
        for (char c: slotStates)
        {
            sb.append(c);
        }
        AnalyticsLogger.logScheduledDownloads(sb.toString());
    }
}
