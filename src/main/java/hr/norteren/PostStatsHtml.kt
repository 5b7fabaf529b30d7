/*
 * Builds a one-line HTML string of the author, the score with "pts", the relative age and the
 * subreddit, joined by middle-dot separators with no colour, and returns it parsed by
 * Html.fromHtml.
 */
package hr.norteren

import android.text.Html
import android.text.format.DateUtils
import kotlin.jvm.internal.Lambda

internal class PostStatsHtml(private val post: Post) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        val sb = StringBuilder()
        sb.append(post.getAuthor()).append("&nbsp;&middot;&nbsp;").append(Post.getScore(post))
            .append(" pts").append("&nbsp;&middot;&nbsp;").append(
                DateUtils.getRelativeTimeSpanString(Post.getCreatedUtc(post) * 1000L) as String)
            .append("&nbsp;&middot;&nbsp;").append(Post.getSubreddit(post))
        return Html.fromHtml(sb.toString())
    }
}
