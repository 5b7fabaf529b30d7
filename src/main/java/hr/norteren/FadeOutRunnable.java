package hr.norteren;

final class FadeOutRunnable implements Runnable {
    final ManagerActivity activity;

    FadeOutRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        // Lowers alpha by 0.01 per run until it reaches 0.3. From 1.0 that takes about 70 runs.
        if (this.activity.fadeAlpha > 0.3f) {
            // Alpha is applied only once it is below 1.0.
            if (this.activity.fadeAlpha < 1.0f) {
                this.activity.fadeView.setAlpha(this.activity.fadeAlpha);
            }
            ManagerActivity managerActivity = this.activity;
            managerActivity.fadeAlpha = managerActivity.fadeAlpha - 0.01f;
            this.activity.scheduleFade();
            return;
        }
        this.activity.finishFade();
    }
}
