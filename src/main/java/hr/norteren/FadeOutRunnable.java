/*
 * Drives the status text's fade: each run lowers statusAlpha by 0.01 and reschedules itself until
 * it drops to 0.3, then clears statusHidePending.
 */
package hr.norteren;

final class FadeOutRunnable implements Runnable {
    final ManagerActivity activity;

    FadeOutRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        if (this.activity.statusAlpha > 0.3f) {
            // Values of 1 or more are not applied, so a start above 1 delays the visible fade.
            if (this.activity.statusAlpha < 1.0f) {
                this.activity.statusText.setAlpha(this.activity.statusAlpha);
            }
            ManagerActivity managerActivity = this.activity;
            managerActivity.statusAlpha = managerActivity.statusAlpha - 0.01f;
            this.activity.scheduleStatusHide();
            return;
        }
        this.activity.statusHidePending = false;
    }
}
