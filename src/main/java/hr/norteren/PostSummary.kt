/*
 * Builds a plain-text sentence giving a post's subreddit, author, score, comment count and
 * relative age. The counts always take the plural, so a score of 1 reads "1 points".
 */
package hr.norteren

import android.text.format.DateUtils
import kotlin.jvm.internal.Lambda

internal class PostSummary(private val post: Post) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any {
        return StringBuilder(150).append("Posted to ").append(Post.getSubreddit(post))
            .append(" by ").append(post.getAuthor()).append(". Received ")
            .append(Post.getScore(post)).append(" points, and ")
            .append(Post.getNumComments(post)).append(" comments, since ")
            .append(DateUtils.getRelativeTimeSpanString(
                Post.getCreatedUtc(post) * 1000L) as String).toString()
    }
}
