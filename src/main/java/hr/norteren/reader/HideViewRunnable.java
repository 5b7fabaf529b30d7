package hr.norteren.reader;

import android.view.View;

/**
 * Hides the placeholder so it takes no space (View.GONE).
 */
final class HideViewRunnable implements Runnable {
    final VideoPreparer parent;

    @Override
    public final void run() {
        this.parent.progressBar.setVisibility(View.GONE);
    }

    HideViewRunnable(VideoPreparer parent) {
        this.parent = parent;
    }
}
