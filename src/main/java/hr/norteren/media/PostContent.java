package hr.norteren.media;

import hr.norteren.AppSettings;
import hr.norteren.ThemeUtils;

/**
 * Media attached to a post. The rules for urls and the imgur API are those of the older
 * hr.norteren.PostContent.
 */
public abstract class PostContent {
    /** The url the content is fetched from. */
    protected String url;
    /** Set once the media turned out broken. */
    protected boolean broken;

    PostContent(String url) {
        this.url = url;
    }

    public abstract MediaType getMediaType();

    /** False once the media turned out broken. */
    public boolean isDownloadable() {
        return !broken && getMediaType() != MediaType.ERROR;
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
        return true;
    }

    // Fetches the urls into the cache; a failure while transfers are allowed marks the media broken.
    final boolean downloadUrls(String[] urls) {
        boolean done = hr.norteren.PostContent.download(urls);
        if (!done && AppSettings.getInstance().isDataGuardActive())
            broken = true;
        return done;
    }

    /**
     * The page of the cached pictures among urls, with the album cut-off note, or null when none
     * is cached.
     */
    static String picturesHtml(String[] urls) {
        return urls == null ? null
                : hr.norteren.PostContent.picturesHtml(urls, ThemeUtils.backgroundHex, ThemeUtils.selfTextHex, false);
    }
}
