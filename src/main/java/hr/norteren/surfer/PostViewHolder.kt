package hr.norteren.surfer

import android.content.Context
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import hr.norteren.AppSettings
import hr.norteren.Post
import hr.norteren.R
import hr.norteren.ThemeUtils

/**
 * A class that represents a holder of single post view object.
 * Used to show the list of downloaded posts in the Surfer fragment.
 */
internal class PostViewHolder(private val view: View, private val mValues: AppSettings) : RecyclerView.ViewHolder(view) {
    private val postLayout = view.findViewById(R.id.post_layout) as RelativeLayout
    private val titleView = view.findViewById(R.id.post_title) as TextView
    private val footerView = view.findViewById(R.id.post_footer) as TextView
    private val typeIcon = view.findViewById(R.id.post_type) as ImageView
    private val nsfwIcon = view.findViewById(R.id.post_nsfw) as ImageView

    /**
     * Text sizes are read from settings once per holder. bind never resets them, so a changed size
     * reaches only holders created later.
     */
    init {
        titleView.textSize = mValues.largeTextSize.toFloat()
        footerView.textSize = mValues.subtitleTextSize.toFloat()
    }

    /**
     * position must index into posts, or the lookup throws. Each bind replaces the click listener
     * and icon, so a reused holder keeps nothing from its previous post.
     */
    fun bind(posts: ArrayList<Post>, position: Int, context: Context, sr: String) {
        val post = posts[position]

        titleView.text = post.title
        footerView.text = post.detailsForListing
        footerView.contentDescription = post.detailsForListingDescription
        // INVISIBLE keeps the icon's space, so the layout is the same whether or not the icon
        // shows.
        nsfwIcon.visibility = if (post.isNsfw) View.VISIBLE else View.INVISIBLE

        // Lower the opacity of flagged posts
        postLayout.alpha = if (post.isRead) 0.5f else 1.0f

        // Handle clicks on the post
        postLayout.setOnClickListener(PostClickListener(context, sr, position))

        // Show the post's type icon, or a tinted error icon otherwise
        if (post.isDownloadable) {
            typeIcon.setImageResource(post.mediaTypeIcon)
            ThemeUtils.tintDrawable(typeIcon.drawable)
        } else {
            typeIcon.setImageResource(R.drawable.ic_error)
            // SRC_ATOP paints the accent color only where the error icon is opaque.
            typeIcon.drawable.setColorFilter(ThemeUtils.accentColor, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
