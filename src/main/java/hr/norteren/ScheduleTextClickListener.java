/*
 * On click, sets the stored TextView's text to the CharSequence captured at construction,
 * replacing whatever it showed.
 */
package hr.norteren;

import android.view.View;
import android.widget.TextView;

final class ScheduleTextClickListener implements View.OnClickListener {

    public final void onClick(View view) {
        this.view.setText(text);
    }

    ScheduleTextClickListener(SchedulerActivity activity, TextView view, CharSequence text) {

        this.activity = activity;
        this.view = view;
        this.text = text;
    }
    final SchedulerActivity activity;
    final TextView view;
    final CharSequence text;
}
