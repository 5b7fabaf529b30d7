/*
 * Writes the status line chosen by LoadPostsTask into its fragment's status view; a null text
 * shows as empty.
 */
package hr.norteren.surfer;

final class SetStatusTask implements Runnable {
    final LoadPostsTask task;
    final String text;

    @Override
    public final void run() {
        SurferFragment.getStatusText(this.task.fragment).setText((CharSequence)this.text);
    }

    SetStatusTask(LoadPostsTask task, String text) {
        this.task = task;
        this.text = text;
    }
}
