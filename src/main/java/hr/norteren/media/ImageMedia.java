/*
 * Media for urls that the older detectType marks with the image or gif drawable. The constructor
 * runs detectType again with a one-element array, because that call writes a rewritten content url
 * into the array. The rewritten url replaces url, and the gif result picks MediaType.GIF. This
 * single url feeds both the picture page and the download.
 */
package hr.norteren.media;

import hr.norteren.R;

/**
 * A picture or GIF linked directly (picture endings, .gif, .gifv, livememe).
 */
public class ImageMedia extends PostContent {
    private final MediaType type;

    public static boolean matches(String url) {
        int type = hr.norteren.PostContent.detectType(url, new String[]{url});
        return type == R.drawable.post_image || type == R.drawable.post_gif;
    }

    public ImageMedia(String url) {
        super(url);
        // The array is how detectType hands back the rewritten url; it starts as the given url in
        // case the call leaves it unchanged.
        String[] contentUrl = {url};
        type = hr.norteren.PostContent.detectType(url, contentUrl) == R.drawable.post_gif
                ? MediaType.GIF : MediaType.IMAGE;
        this.url = contentUrl[0];
    }

    @Override
    public MediaType getMediaType() {
        return type;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public String[] getUrls() {
        // A new array is built on each call.
        return new String[]{url};
    }

    @Override
    public String getHtml() {
        return picturesHtml(getUrls());
    }

    @Override
    public boolean download() {
        return hr.norteren.PostContent.download(getUrls());
    }
}
