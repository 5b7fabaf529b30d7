package hr.norteren

import android.text.Html
import android.text.Spanned
import kotlin.jvm.internal.Lambda

internal class PostTextHtml(private val post: Post) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        // The string "null", not a null reference, means the post has no text.
        if (Post.getSelfTextHtml(post) == "null")
            return null
        // the text is HTML-escaped HTML, so it is decoded twice
        var spanned: Spanned? = Html.fromHtml(Html.fromHtml(Post.getSelfTextHtml(post)).toString())
        if (spanned != null) {
            // drop trailing whitespace, keeping the spans
            var length = spanned.length
            // length stops at the last non-whitespace index, or -1 when the text is all
            // whitespace, which gives an empty result.
            while (--length >= 0 && Character.isWhitespace(spanned[length])) {
            }
            spanned = spanned.subSequence(0, length + 1) as Spanned
        }
        return spanned
    }
}
