/*
 * Runs on the web view's thread with HTML built by PostHtmlLoader. Null HTML only hides the
 * loading view. Otherwise the HTML loads with the cache directory as base, so relative file
 * references resolve there. Expandable media also gets a touch listener, and the loading view is
 * swapped for the web view.
 */
package hr.norteren.reader;

import android.view.View;

import hr.norteren.AppSettings;

final class HtmlReadyRunnable implements Runnable {
    final PostHtmlLoader parent;
    final String html;

    @Override
    public final void run() {
        if (this.html == null) {
            this.parent.loadingView.setVisibility(View.GONE);
            return;
        }
        this.parent.webView.loadDataWithBaseURL("file://" + AppSettings.getInstance().cacheDir, this.html, "text/html", "utf-8", null);
        if (this.parent.post.getMedia().isExpandable()) {
            this.parent.webView.setOnTouchListener((View.OnTouchListener) new WebViewerTouchListener(this));
        }
        this.parent.loadingView.setVisibility(View.GONE);
        this.parent.webView.setVisibility(View.VISIBLE);
    }

    HtmlReadyRunnable(PostHtmlLoader parent, String html) {
        this.parent = parent;
        this.html = html;
    }
}
