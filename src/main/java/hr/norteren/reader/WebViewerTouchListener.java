/*
 * Opens the post's HTML in WebViewerActivity when a touch ends on the web view, passing the same
 * HTML and cache-directory base URL that HtmlReadyRunnable loaded.
 */
package hr.norteren.reader;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import hr.norteren.AppSettings;

final class WebViewerTouchListener implements View.OnTouchListener {

    final HtmlReadyRunnable parent;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Other events return false so the web view still handles
        // them.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        Context context = v.getContext();
        Intent intent = new Intent(context, WebViewerActivity.class);
        intent.putExtra("base_url", "file://" + AppSettings.getInstance().cacheDir);
        intent.putExtra("data", this.parent.html);
        v.getContext().startActivity(intent);
        // Returning true keeps the web view from also handling this release.
        return true;
    }

    WebViewerTouchListener(HtmlReadyRunnable parent) {
        this.parent = parent;
    }
}
