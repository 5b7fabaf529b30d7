/*
 * Builds the view for a post's opening item: it inflates op_item and fills in the title, the
 * details line and its spoken form, and the permalink links. For text posts it also shows the self
 * text. When the post's media has urls, a background thread builds the picture page, and a
 * runnable posted through the given handler loads it into the WebView. A tap then opens
 * WebviewerActivity with the same page.
 */
package hr.norteren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class OPHandler {

	/**
	 * The handler must run on the UI thread, because its runnable changes views.
	 */
	static View getOPView(FragmentActivity activity, Post p, final Handler handler) {
		View opView=activity.getLayoutInflater().inflate(R.layout.op_item, null);
		final TextView opTitle=(TextView)opView.findViewById(R.id.op_title);
		opTitle.setText(p.getTitle());
		
		final TextView opDetails=(TextView)opView.findViewById(R.id.op_details);
		opDetails.setText(getDetailsForOP(p));
		opDetails.setContentDescription(getDetailsDescriptionForOP(p));
		
		final TextView opPermalinkUrl=(TextView)opView.findViewById(R.id.op_permalink);
		opPermalinkUrl.setText(getPermalinkForOP(p));
		opPermalinkUrl.setOnTouchListener(new LinkTouchListener());
		
		//show reddit self text, if any
		if(p.getMediaTypeIcon()==R.drawable.post_text) {
			Spanned self_text=p.getSelfText();
			if(self_text.length()>0) {
				final TextView opText=(TextView)opView.findViewById(R.id.op_textview);
				opText.setVisibility(View.VISIBLE);
				opText.setText(self_text);
				//make textview links clickable
				opText.setOnTouchListener(new LinkTouchListener());
			}
		}

		final String[] content_urls = p.getMedia() != null ? p.getMedia().getUrls() : null;
		if(content_urls!=null) {
			final WebView opWeb=(WebView)opView.findViewById(R.id.op_webview);
			final View opProgressBar=opView.findViewById(R.id.op_progressbar);
			opProgressBar.setVisibility(View.VISIBLE);
			// picturesHtml with fetch true downloads each picture into the cache, so it must stay
			// off the UI thread.
			new Thread() {
				public void run() {
					final String html_final=PostContent.picturesHtml(content_urls,ThemeHandler._BG_Primary_String,ThemeHandler._FG_Secondary_String,true);
					handler.post(new Runnable() {
						public void run() {
							// The cache folder is the base url against which the page's picture
							// sources are resolved; the viewer gets the same base.
							opWeb.loadDataWithBaseURL("file://"+MainActivity.pref_cache_dir, html_final, "text/html", "utf-8", null);
							opWeb.setOnTouchListener(new View.OnTouchListener() {
								@SuppressLint("ClickableViewAccessibility")
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// Only the finger lift opens the viewer; other events return
									// false, so the WebView still handles scrolling.
									if(event.getAction() == MotionEvent.ACTION_UP) {
										Intent viewer_intent = new Intent(v.getContext(), WebviewerActivity.class);
										viewer_intent.putExtra("base_url","file://" + MainActivity.pref_cache_dir);
										viewer_intent.putExtra("data", html_final);
										v.getContext().startActivity(viewer_intent);
										return true;
									} else
										return false;
								}
							});
							opProgressBar.setVisibility(View.GONE);
							opWeb.setVisibility(View.VISIBLE);
						}
					});
				}
			}.start();
		}
		return opView;
	}
	
	/**
	 * The original-link part is added only for non-text posts; Permalink and Share are always
	 * present, and the Share href puts the "Reddit_Offline_Share:" prefix before the reddit url.
	 */
	static Spanned getPermalinkForOP(Post p) {
		String html="";
		if(p.getMediaTypeIcon()!=R.drawable.post_text)
			html+="<a href=" + Post.getUrl(p) + ">Original link on " + Post.getDomain(p) + "</a> | ";
		html+="<a href=https://www.reddit.com" + Post.getPermalink(p) + ">Permalink</a> | <a href=Reddit_Offline_Share:https://www.reddit.com" + Post.getPermalink(p) + ">Share</a> ";
		return Html.fromHtml(html);
	}
	static Spanned getDetailsForOP(Post p) {
		// The creation time is in seconds, and DateUtils wants milliseconds, so 1,000,000,000
		// becomes 1,000,000,000,000.
		String detailsHtml=p.getAuthor() + "&nbsp;&middot;&nbsp;"
				+ Post.getScore(p) + " pts" + "&nbsp;&middot;&nbsp;"
				+ DateUtils.getRelativeTimeSpanString(Post.getCreatedUtc(p)*1000L)
				+ "&nbsp;&middot;&nbsp;" + Post.getSubreddit(p);
		return Html.fromHtml(detailsHtml);
	}
	
	static String getDetailsDescriptionForOP(Post p) {
		// Spoken form of the details line, without the score and the HTML separators.
		return "Posted by " + p.getAuthor() + ". " + DateUtils.getRelativeTimeSpanString(Post.getCreatedUtc(p)*1000L)
				+ " to subreddit: " + Post.getSubreddit(p);
	}
	
}
