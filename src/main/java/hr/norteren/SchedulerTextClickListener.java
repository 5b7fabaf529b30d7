/*
 * Copies a fixed CharSequence into a given TextView on click. Both are captured when the listener
 * is built, together with the owning SchedulerActivity.
 */
package hr.norteren;

import android.view.View;
import android.widget.TextView;

final class SchedulerTextClickListener implements View.OnClickListener {

    public final void onClick(View clicked) {
        this.view.setText(this.text);

    }

    SchedulerTextClickListener(final SchedulerActivity activity, final TextView view, final CharSequence charSequence) {

        this.activity = activity;
        this.view = view;
        this.text = charSequence;
    }

    final SchedulerActivity activity;
    final TextView view;
    final CharSequence text;
}
