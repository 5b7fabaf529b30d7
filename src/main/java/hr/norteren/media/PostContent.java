/*
 * Base class of the media kinds: each subclass gives getMediaType and overrides the defaults where
 * it has pictures, a video or a download. The defaults mean nothing to show and nothing to fetch.
 * picturesHtml hands off to the older hr.norteren.PostContent, filling in the current theme's
 * colours.
 */
package hr.norteren.media;

import hr.norteren.ThemeUtils;

/**
 * Media attached to a post. The rules for urls and the imgur API are those of the older
 * hr.norteren.PostContent.
 */
public abstract class PostContent {
    /** The url the content is fetched from. */
    protected String url;

    PostContent(String url) {
        this.url = url;
    }

    public abstract MediaType getMediaType();

    public boolean isDownloadable() {
        // Only ERROR is excluded, so a null type, such as ImgurMedia before its answer is known,
        // still counts as downloadable.
        return getMediaType() != MediaType.ERROR;
    }

    /** Whether the page of pictures opens in the full-screen viewer. */
    public boolean isExpandable() {
        return false;
    }

    /** A page of the cached pictures, for the base url "file://" + cacheDir, or null. */
    public String getHtml() {
        return null;
    }

    /** The cached video's file name in cacheDir, or null. */
    public String getVideoFileName() {
        return null;
    }

    /** The picture urls, for the older post header; null when none or not yet known. */
    public String[] getUrls() {
        return null;
    }

    /** Fetches the media into the cache. True when done. */
    public boolean download() {
        // The default is true, so kinds with nothing to fetch, such as WebMedia, count as done.
        return true;
    }

    /**
     * The page of the cached pictures among urls, with the album cut-off note, or null when none
     * is cached.
     */
    static String picturesHtml(String[] urls) {
        // Null urls give a null page without calling the older helper; the background and text
        // colours come from ThemeUtils at the moment of the call.
        return urls == null ? null
                : hr.norteren.PostContent.picturesHtml(urls, ThemeUtils.backgroundHex, ThemeUtils.selfTextHex, false);
    }
}
