/*
 * Consumes long clicks on its view by returning true and doing nothing else, so no other
 * long-click handling runs.
 */
package hr.norteren;

import android.view.View;

final class NoOpLongClickListener implements View.OnLongClickListener {
    final ManagerActivity activity;

    NoOpLongClickListener(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
