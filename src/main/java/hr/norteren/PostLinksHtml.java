/*
 * Builds a post's links line as HTML. An Original link labelled with the domain appears only when
 * the media icon isn't post_text. Permalink and Share links follow, and the Share href starts with
 * Reddit_Offline_Share:.
 */
package hr.norteren;

import android.text.Html;

final class PostLinksHtml extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    @Override
    public final Object invoke() {
        return Html.fromHtml((post.getMediaTypeIcon()
                != R.drawable.post_text ? ((("<a href=" + Post.getUrl(post)) + ">Original link on ") + Post.getDomain(post)) + "</a> | "
                : "") + ((("<a href=https://www.reddit.com" + Post.getPermalink(post)) + ">Permalink</a> | ") + "<a href=Reddit_Offline_Share:https://www.reddit.com") + Post.getPermalink(post) + ">Share</a> ");
    }

    PostLinksHtml(Post post) {
        super(0);

        this.post = post;
    }

    final Post post;

}
