/*
 * Shows an HTML string from the launching intent in a full-window WebView and resolves relative
 * links against a base URL passed alongside it.
 */
package hr.norteren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;

public class WebviewerActivity extends Activity
{
	WebView web_view;
	TextView text_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewer);
		// Makes the window fill the screen in both directions, whatever size the layout itself
		// asks for.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		web_view = (WebView) findViewById(R.id.viewer_webview);

		Intent intent = getIntent();

		// The caller must put both values as string extras under the keys "base_url" and "data".
		String base_url = intent.getStringExtra("base_url");
		String html = intent.getStringExtra("data");

		web_view.loadDataWithBaseURL(base_url, html, "text/html", "utf-8", null);

		// Zoom controls, overview mode and a wide viewport together let wide pages open zoomed out
		// to the screen width.
		web_view.getSettings().setBuiltInZoomControls(true);
		web_view.getSettings().setLoadWithOverviewMode(true);
		web_view.getSettings().setUseWideViewPort(true);
	}
}
