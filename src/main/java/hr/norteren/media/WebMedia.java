/*
 * Media for a web link: it reports MediaType.WEB and keeps the base defaults, so download returns
 * true without fetching anything.
 */
package hr.norteren.media;

/**
 * A link to a web page: nothing is fetched for it.
 */
public class WebMedia extends PostContent {

    public WebMedia(String url) {
        super(url);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.WEB;
    }
}
