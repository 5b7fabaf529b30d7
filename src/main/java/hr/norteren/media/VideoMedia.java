/*
 * Video media: matches strips the query string and checks the lower-cased ending. The constructor
 * rewrites a .gifv url to .mp4, so the cache lookup and the download both use the .mp4 url.
 */
package hr.norteren.media;

import java.util.Locale;

import hr.norteren.AppSettings;
import hr.norteren.WebFetcher;

/**
 * A video file (.mp4), and .gifv as its .mp4 unless GIF compatibility is on.
 */
public class VideoMedia extends PostContent {

    public static boolean matches(String url) {
        String s = url.toLowerCase(Locale.US);
        // The query is cut only when "?" is past the first character: "a.MP4?x=1" becomes "a.mp4"
        // and matches.
        if (s.indexOf("?") > 0)
            s = s.substring(0, s.indexOf("?"));
        return s.endsWith(".mp4") || (s.endsWith(".gifv") && !AppSettings.getInstance().gifCompat);
    }

    public VideoMedia(String url) {
        super(url);
        if (url.toLowerCase(Locale.US).contains(".gifv"))
            this.url = url.substring(0, url.toLowerCase(Locale.US).indexOf(".gifv")) + ".mp4";
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VIDEO;
    }

    @Override
    public String getVideoFileName() {
        return WebFetcher.getCachedFileName(url);
    }

    @Override
    public boolean download() {
        return hr.norteren.PostContent.download(new String[]{url});
    }
}
