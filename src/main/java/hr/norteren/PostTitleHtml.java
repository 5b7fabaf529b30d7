/*
 * Builds a post title as HTML. Unless the flair text is the string null, the title is prefixed
 * with the flair in small brackets in the accent colour.
 */
package hr.norteren;

import android.text.Html;

final class PostTitleHtml extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    @Override
    public final Object invoke() {
        return Html.fromHtml((kotlin.jvm.internal.Intrinsics.areEqual(Post.getLinkFlairText(post), "null") ^ true ?
                ("<small><font color='" + ThemeUtils.accentHex) + "'>[" + Post.getLinkFlairText(post)
                        + "]</font></small> " : "") + Post.getTitleHtml(post));
    }

    PostTitleHtml(Post post) {
        super(0);

        this.post = post;
    }

    final Post post;

}
