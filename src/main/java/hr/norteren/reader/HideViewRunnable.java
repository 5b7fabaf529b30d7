package hr.norteren.reader;

/**
 * Hides the placeholder. 8 is View.GONE, so it takes no space.
 */
final class HideViewRunnable implements Runnable {
    final VideoPreparer parent;

    @Override
    public final void run() {
        this.parent.progressBar.setVisibility(8);
    }

    HideViewRunnable(VideoPreparer parent) {
        this.parent = parent;
    }
}
