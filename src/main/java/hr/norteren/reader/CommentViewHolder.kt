/*
 * Binds one row of a threaded comment list, and collapses or expands a comment's subtree inside
 * the shared comment list. bindComment styles the row from the comment's collapsed state and
 * depth. It also attaches click and long-click listeners that carry the row's position, the list
 * and the adapter. toggleReplies edits that same list in place and reports each change to the
 * adapter.
 */
package hr.norteren.reader

import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import hr.norteren.AppSettings
import hr.norteren.LinkTouchListener
import hr.norteren.R

class CommentViewHolder(private val view: View, val values: AppSettings) : RecyclerView.ViewHolder(view) {

    private val commentLayout: RelativeLayout = view.findViewById<View>(R.id.comment_layout) as RelativeLayout
    private val commentHeader: TextView = view.findViewById<View>(R.id.comment_header) as TextView
    private val commentBody: TextView = view.findViewById<View>(R.id.comment_body) as TextView
    private val commentLevel: View = view.findViewById<View>(R.id.comment_level) as View

    init {
        commentBody.textSize = values.titleTextSize
        commentHeader.textSize = values.subtitleTextSize
        commentBody.setOnTouchListener(LinkTouchListener())
    }

    /**
     * With reused true, only the listeners are replaced. A row whose position shifted gets fresh
     * position data, while its text, visibility, padding and color stay as last set.
     */
    fun bindComment(position: Int, adapter: CommentAdapter, comments: ArrayList<Comment>, reused: Boolean = false) {
        val comment = comments[position]
        commentLayout.setOnClickListener(CommentClickListener(this, comment, position, comments, adapter))
        commentLayout.setOnLongClickListener(CommentLongClickListener(this, comment, position, comments, adapter))
        if (reused) {
            return
        }
        commentHeader.text = comment.buildSpannedText()
        commentHeader.contentDescription = comment.describe()
        // Collapsed headers are dimmed to 70% opacity.
        commentHeader.alpha = if (comment.collapsed) 0.7f else 1f
        if (comment.collapsed) {
            commentBody.visibility = View.GONE
        } else {
            // Drop trailing whitespace from the body text
            var endIndex = comment.getBodyText().length - 1
            // Example: for the body "abc  \n", endIndex starts at 5 and stops at 2, giving "abc".
            // An all-whitespace body ends at -1 and leaves empty text.
            while (endIndex >= 0 && Character.isWhitespace(comment.getBodyText()[endIndex])) {
                endIndex--
            }
            commentBody.text = comment.getBodyText().subSequence(0, endIndex + 1)
            commentBody.visibility = View.VISIBLE
        }
        // Depth 0 (top level) gets no indent, and each deeper level adds one small padding. For
        // example, depth 2 gets twice the small padding.
        val horizontalPadding = values.getSmallPadding() * comment.depth
        commentLayout.setPadding(horizontalPadding, 0, 0, 0)
        commentLevel.setBackgroundColor(comment.getDepthColor())
    }

    companion object {

        // Moves the deeper comments that follow into the comment's replies, or puts them back when collapsed
        @JvmStatic
        fun toggleReplies(comment: Comment, position: Int, comments: ArrayList<Comment>, adapter: CommentAdapter) {

            if (!comment.collapsed) {
                // Example: collapsing a depth-1 comment at position 3, with rows 4 (depth 2), 5
                // (depth 3) and 6 (depth 1), takes rows 4 and 5 and stops at 6.
                var i = position + 1
                comment.replies = ArrayList()
                // i never advances, because each removal shifts the next row into index i.
                while (i < comments.size && (comments[i].depth > comment.depth)) {
                    comment.replies.add(comments[i])
                    comments.remove(comments[i])
                    adapter.handleKey(i, KeyEvent.KEYCODE_DPAD_RIGHT)
                }
                comment.collapsed = true
            } else {
                // Replies go back in their stored order right after the comment, so position + 1
                // gets the first reply.
                comment.replies.indices.forEach {
                    comments.add(position + it + 1, comment.replies[it])
                    adapter.handleKey(position + it + 1, KeyEvent.KEYCODE_DPAD_LEFT)
                }
                comment.collapsed = false
            }
            // These calls run after either branch, for the toggled row and for position 0.
            adapter.handleKey(position, 23)
            adapter.handleKey(0, 24)
        }
    }
}
