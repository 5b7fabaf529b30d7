/*
 * Resolves an imgur page's pictures from the imgur API answer. The answer is fetched through
 * WebFetcher without refresh, so a cached answer costs no request. read turns the answer into the
 * link list, cut to albumsLimit when it has several links, and sets the animated flag.
 * getMediaType derives the kind from that list. download asks the API again when no answer was
 * available at construction.
 */
package hr.norteren.media;

import java.util.ArrayList;

import hr.norteren.AppSettings;
import hr.norteren.WebFetcher;

/**
 * An imgur page: the imgur API names the pictures. As in the older PostContent, the API is asked
 * when the post is built (a cached answer is used as it is); without an answer the type is unknown
 * (null).
 */
public class ImgurMedia extends PostContent {
    private ArrayList<String> urls; // null until the API answer is known
    private boolean animated;

    public static boolean matches(String url) {
        // This test is the complement of AlbumMedia.matches: a type-0 url matches exactly one of
        // the two, depending on "/a/".
        return hr.norteren.PostContent.detectType(url, new String[]{url}) == 0 && !url.contains("/a/");
    }

    public ImgurMedia(String url) {
        super(url);
        String[] contentUrl = {url};
        hr.norteren.PostContent.detectType(url, contentUrl);
        this.url = contentUrl[0];
        // The API call happens in the constructor, so building the object may mean a network
        // request.
        read(WebFetcher.fetch(hr.norteren.PostContent.imgurApiUrl(this.url), false));
    }

    private void read(String json) {
        // A null answer leaves urls null, so the type stays unknown and download can try again.
        if (json == null)
            return;
        ArrayList<String> links = hr.norteren.PostContent.imgurLinks(json);
        // This is a plain text search of the JSON, so it matches only that exact spelling with no
        // spaces.
        animated = json.contains("\"animated\":true");
        // A single link is never cut; only lists of two or more go through cutAlbum.
        if (links.size() > 1)
            hr.norteren.PostContent.cutAlbum(links, AppSettings.getInstance().albumsLimit);
        urls = links;
    }

    @Override
    public MediaType getMediaType() {
        if (urls == null)
            return null;
        // An empty list gives ERROR, which makes isDownloadable false.
        if (urls.size() == 0)
            return MediaType.ERROR;
        if (urls.size() > 1)
            return MediaType.ALBUM;
        // With exactly one link, animated true gives GIF; otherwise it gives IMAGE.
        return animated ? MediaType.GIF : MediaType.IMAGE;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public String[] getUrls() {
        // The list is copied into a new array on each call.
        return urls == null ? null : urls.toArray(new String[0]);
    }

    @Override
    public String getHtml() {
        return picturesHtml(getUrls());
    }

    @Override
    public boolean download() {
        if (urls == null)
            read(WebFetcher.fetch(hr.norteren.PostContent.imgurApiUrl(url), false));
        // If the answer is still missing, or it listed no pictures, nothing is downloaded and the
        // result is false.
        if (urls == null || urls.size() == 0)
            return false;
        return hr.norteren.PostContent.download(getUrls());
    }
}
