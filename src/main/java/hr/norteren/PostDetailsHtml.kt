/*
 * Builds a two-line HTML description of a post and returns it parsed by Html.fromHtml. Author,
 * comment count and score sit in font tags coloured with ThemeUtils.accentHex. Fields are joined
 * by a non-breaking-space, middle-dot separator, and a br tag separates author, subreddit and
 * domain from age, comments and points.
 */
package hr.norteren

import android.text.Html
import android.text.format.DateUtils
import kotlin.jvm.internal.Lambda

internal class PostDetailsHtml(private val post: Post) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        val sb = StringBuilder(150)
        sb.run {
            append("<font color='").append(ThemeUtils.accentHex).append("'>")
        }
        sb.append(post.getAuthor()).append("</font>")
            .append("&nbsp;&middot;&nbsp;")

        sb.append(Post.getSubreddit(post))
            .append("&nbsp;&middot;&nbsp;").append(Post.getDomain(post))
            .append("<br>")
            .append(DateUtils.getRelativeTimeSpanString(
                Post.getCreatedUtc(post) * 1000L) as String).append("&nbsp;&middot;&nbsp;").run {
                append("<font color='").append(ThemeUtils.accentHex).append("'>")
            }
            .append(Post.getNumComments(post)).append("</font>").append(" comment")
        // The plural is used unless the count is exactly 1, so a count of 0 reads "0 comments".
        if (Post.getNumComments(post) != 1)
            sb.append('s')
        sb.append("&nbsp;&middot;&nbsp;").run {
                append("<font color='").append(ThemeUtils.accentHex).append("'>")
            }
            .append(Post.getScore(post)).append("</font>").append(" point")
        if (Post.getScore(post) != 1)
            sb.append('s')
        return Html.fromHtml(sb.toString())
    }
}
