/*
 * Accepts urls that the older detectType gives type 0 and that contain "/a/"; apart from that it
 * behaves exactly as ImgurMedia.
 */
package hr.norteren.media;

/**
 * An imgur album ("/a/"): the imgur API names its pictures.
 */
public class AlbumMedia extends ImgurMedia {

    public static boolean matches(String url) {
        return hr.norteren.PostContent.detectType(url, new String[]{url}) == 0 && url.contains("/a/");
    }

    public AlbumMedia(String url) {
        super(url);
    }
}
