/*
 * Full-window viewer for an HTML string passed in the intent: the data extra is loaded against the
 * base_url extra, with pinch zoom and a wide viewport fitted to the screen at first.
 */
package hr.norteren.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import hr.norteren.R;

public class WebViewerActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.crashlytics.android.Crashlytics.log("onCreate of WebViewerActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewer);


        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        webView = (WebView) findViewById(R.id.viewer_webview);
        Intent intent = getIntent();
        String baseUrl = intent.getStringExtra("base_url");
        String data = intent.getStringExtra("data");

        // The base URL sets where relative links and resources in the HTML resolve.
        webView.loadDataWithBaseURL(baseUrl,
                data,
                "text/html",
                "utf-8",
                null);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
    }

}
