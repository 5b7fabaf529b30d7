package hr.norteren.media;

import hr.norteren.AppSettings;
import hr.norteren.ThemeUtils;
import hr.norteren.WebFetcher;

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
        if (urls == null)
            return null;
        boolean any = false;
        String html = "<html><body bgcolor='" + ThemeUtils.backgroundHex + "'>";
        for (int i = 0; i < urls.length; i++) {
            // The marker looks like "album-cut-off!10 out of 15", so the text after
            // '!' reads "Showing the first 10 out of 15".
            if (urls[i].startsWith("album-cut-off!")) {
                String cutoff = urls[i].split("!")[1];
                html += "<p><font color='" + ThemeUtils.selfTextHex + "'><i>Showing the first " + cutoff +
                        " in this album. You can change the maximum images to download per album from the settings." +
                        "<br><br>" +
                        "The last image is also cached for you:" +
                        "</i></font></p><hr>";
            } else {
                String filename = WebFetcher.getCachedFileName(urls[i]);
                if (filename == null)
                    continue;
                any = true;
                html += "<img src='" + filename + "' width='100%'/>";
                // Rules go between images only, not after the last one.
                if (i < urls.length - 1)
                    html += "<hr>";
            }
        }
        return any ? html + "</body></html>" : null;
    }
}
