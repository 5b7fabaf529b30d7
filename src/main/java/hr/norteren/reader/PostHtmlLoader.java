/*
 * Builds a post's media HTML on the calling thread, then posts HtmlReadyRunnable to the web view
 * so the view changes run on the UI thread; a failure to post is logged and the loading view
 * stays.
 */
package hr.norteren.reader;

import android.view.View;
import android.webkit.WebView;

import hr.norteren.Post;
import hr.norteren.media.PostContent;

final class PostHtmlLoader implements Runnable {
    final Post post;
    final WebView webView;
    final View loadingView;

    @Override
    public final void run() {
        PostContent content = this.post.getMedia();
        String html = content.getHtml();
        try {
            this.webView.post((Runnable) new HtmlReadyRunnable(this, html));
        } catch (Exception exc) {
            com.crashlytics.android.Crashlytics.logException(exc);
        }
    }

    PostHtmlLoader(Post post, WebView webView, View loadingView) {
        this.post = post;
        this.webView = webView;
        this.loadingView = loadingView;
    }
}
