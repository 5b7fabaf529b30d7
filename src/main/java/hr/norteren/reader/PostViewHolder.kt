/*
 * Fills the header of a post's reader view and starts loading its media. bindPost sets the title,
 * details and permalink. With no media, it shows the post's own text. For image, GIF and album
 * media it hands a web view to PostHtmlLoader, and for video it hands a player view to
 * VideoPreparer. Each loader runs on a new background thread after the shared progress bar is
 * shown. Any other media type is only logged.
 */
package hr.norteren.reader

import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import hr.norteren.AppSettings
import hr.norteren.AppUtils
import hr.norteren.LinkTouchListener
import hr.norteren.Post
import hr.norteren.R
import hr.norteren.media.MediaType

class PostViewHolder(val view: View,
                     val values: AppSettings,
                     val fragment: ReaderFragment) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById<View>(R.id.op_title) as TextView
    private val details: TextView = view.findViewById<View>(R.id.op_details) as TextView
    private val permalink: TextView = view.findViewById<View>(R.id.op_permalink) as TextView

    /**
     * Set by the first bindPost call, after which every later call on this holder returns at once,
     * even for a different post.
     */
    private var bound: Boolean = false

    init {
        title.textSize = values.largeTextSize
        details.textSize = values.subtitleTextSize
        permalink.textSize = values.subtitleTextSize
        permalink.setOnTouchListener(LinkTouchListener())
    }

    fun bindPost(post: Post) {
        if (bound) {
            return
        }
        bound = true
        title.text = post.title
        details.text = post.detailsForOP
        details.contentDescription = post.detailsDescriptionForOP
        permalink.text = post.permalinkForOP

        if (post.media == null) {
            val selfText = post.selfText
            // Null or empty self text leaves the text view as the layout defines it.
            if (selfText != null && selfText.isNotEmpty()) {
                val textView = view.findViewById<TextView>(R.id.op_textview)
                textView.text = selfText
                textView.textSize = values.titleTextSize
                textView.visibility = View.VISIBLE
                textView.setOnTouchListener(LinkTouchListener())
            }
        } else {
            val type = post.media.mediaType
            when(type) {
                MediaType.IMAGE, MediaType.GIF, MediaType.ALBUM -> {
                    loadWebView(post)
                }
                MediaType.VIDEO -> {
                    val videoView = view.findViewById<View>(R.id.op_video) as PlayerView
                    val progressBar = view.findViewById<View>(R.id.op_progressbar) as View
                    progressBar.visibility = View.VISIBLE
                    // The preparer receives this holder along with the progress bar and player
                    // view.
                    Thread(VideoPreparer(this, post, progressBar, videoView)).start()
                }
                else -> AppUtils.logInfo("unsupported type $type")
            }
        }
    }

    private fun loadWebView(post: Post) {
        val webView = view.findViewById<View>(R.id.op_webview) as WebView
        // The autoplay-without-gesture setting exists only from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.settings.mediaPlaybackRequiresUserGesture = false
        }
        val progressBar = view.findViewById<View>(R.id.op_progressbar) as View
        progressBar.visibility = View.VISIBLE
        Thread(PostHtmlLoader(post, webView, progressBar)).start()
    }
}
