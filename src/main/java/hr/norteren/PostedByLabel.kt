/*
 * Builds a plain-text sentence naming the post's author, its relative age and its subreddit, with
 * only a period between the author and the age.
 */
package hr.norteren

import android.text.format.DateUtils
import kotlin.jvm.internal.Lambda

internal class PostedByLabel(private val post: Post) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any {
        return "Posted by " + post.getAuthor() + '.' + (DateUtils.getRelativeTimeSpanString(
            Post.getCreatedUtc(post) * 1000L) as String) + " to subreddit: " + Post.getSubreddit(post) + '.'
    }
}
