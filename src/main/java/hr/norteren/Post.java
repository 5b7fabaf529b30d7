/*
 * Holds one post's listing metadata and derives from its url the attached media and an icon
 * resource for the media type. A url pointing back to the post's own reddit permalink means no
 * media. Otherwise the first matching media class is chosen, or plain web media when picture
 * fetching is off. Formatted text for the title, details and links is built lazily by helper
 * objects on first access. Read state and comments-cached state are looked up in cache files and
 * remembered once true, and the post travels as a Parcelable whose field order must match the main
 * constructor.
 */
package hr.norteren;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import hr.norteren.media.AlbumMedia;
import hr.norteren.media.ImageMedia;
import hr.norteren.media.ImgurMedia;
import hr.norteren.media.MediaType;
import hr.norteren.media.PostContent;
import hr.norteren.media.VideoMedia;
import hr.norteren.media.WebMedia;

/**
 * A post is a thread that entries are submitted to.
 * It consists of the metadata of the thread (subreddit, author, etc.)
 * It also includes the attached media of what's in the thread.
 */
public final class Post implements Parcelable {

    /**
     * Parcelable needs a public static CREATOR field, the object Android uses to rebuild posts
     * from a Parcel.
     */
    public static final PostCreator CREATOR = new PostCreator();

    private final int score;
    private final int numComments;
    private final boolean isNsfw;
    private final long createdUtc;

    private final String permalink;
    private final String titleHtml;
    private final String selfTextHtml;
    private final String author;
    private final String subreddit;
    private final String domain;
    private final String linkFlairText;
    private final String url;

    private final PostContent media; //media attached to the post
    private final int mediaIconRes; //icon for the type of media attached, or for text

    /**
     * Only ever set to true, so false means the cache file has not been seen yet, not that it is
     * absent.
     */
    private boolean readCached;
    private boolean commentsCached;

    public Post(String titleHtml, String author, long createdUtc, String domain, int score,
                boolean isNsfw, String permalink, int numComments, String subreddit,
                String linkFlairText, String selfTextHtml, String url){

        // url must be non-null because it is searched below; the other strings are stored as
        // given.
        this.titleHtml = titleHtml;
        this.author = author;
        this.createdUtc = createdUtc;
        this.domain = domain;
        this.score = score;
        this.isNsfw = isNsfw;
        this.permalink = permalink;
        this.numComments = numComments;
        this.subreddit = subreddit;
        this.linkFlairText = linkFlairText;
        this.selfTextHtml = selfTextHtml;
        this.url = url;

        // select media based on url
        if (url.contains("www.reddit.com"+permalink))
            media = null;
        else {
            // Escaped ampersands are undone before matching, so "a?x=1&amp;y=2" becomes
            // "a?x=1&y=2".
            String _url = url.replace("&amp;", "&");
            // When fetchPicsEnabled is off, every linked url becomes WebMedia. Otherwise the
            // matchers are tried in a fixed order and the first hit wins, so a url accepted by
            // both ImgurMedia and ImageMedia becomes ImgurMedia.
            AppSettings settings = AppSettings.getInstance();

            if (!settings.fetchPicsEnabled){
                media = new WebMedia(_url);
            } else
            if (ImgurMedia.matches(_url)) {
                media = new ImgurMedia(_url);
            } else if (VideoMedia.matches(_url)) {
                media = new VideoMedia(_url);
            } else if (AlbumMedia.matches(_url)) {
                media = new AlbumMedia(_url);
            } else if (ImageMedia.matches(_url)) {
                media = new ImageMedia(_url);
            } else {
                media = new WebMedia(_url);
            }
        }

        // get the icon resource id that represents the type of media or content
        int icon;
        // Null media marks a text post that links to itself; a media object with no type gets the
        // unknown icon, as does any type the switch does not list.
        if (media == null)
            icon = R.drawable.post_text;
        else {
            MediaType type = media.getMediaType();
            if (type == null)
                icon = R.drawable.post_unknown;
            else
                switch (type){
                    case IMAGE:
                        icon = R.drawable.post_image;
                        break;
                    case GIF:
                        icon = R.drawable.post_gif;
                        break;
                    case VIDEO:
                        icon = R.drawable.post_vid;
                        break;
                    case ALBUM:
                        icon = R.drawable.post_album;
                        break;
                    case WEB:
                        icon = R.drawable.post_web;
                        break;
                    case ERROR:
                        icon = R.drawable.post_error;
                        break;
                    default:
                        icon = R.drawable.post_unknown;
                        break;
                }
        }
        mediaIconRes = icon;

        // Each formatted value is computed on its first getValue and then reused; the helpers
        // receive this post and run only when first read, after every field above has been
        // assigned.
        titleSpanned = kotlin.LazyKt.lazy(new PostTitleHtml(this));
        selfTextSpanned = kotlin.LazyKt.lazy(new PostTextHtml(this));
        listingDetails = kotlin.LazyKt.lazy(new PostDetailsHtml(this));
        listingDescription = kotlin.LazyKt.lazy(new PostSummary(this));
        opDetails = kotlin.LazyKt.lazy(new PostStatsHtml(this));
        opDescription = kotlin.LazyKt.lazy(new PostedByLabel(this));
        permalinkSpanned = kotlin.LazyKt.lazy(new PostLinksHtml(this));
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, which is also the main
     * constructor's argument order, with the NSFW flag carried as a byte. Media and icon are
     * recomputed from the url, and readCached and commentsCached start false again.
     */
    public Post(Parcel in) {
        this(in.readString(), in.readString(), in.readLong(), in.readString(), in.readInt(),
                in.readByte() != 0, in.readString(), in.readInt(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    //post fields
    public static final String getLinkFlairText(Post post) {
        // These static accessors take the post as an argument instead of being called on it.
        return post.linkFlairText;
    }

    public static final String getTitleHtml(Post post) {
        return post.titleHtml;
    }

    public static final String getSelfTextHtml(Post post) {
        return post.selfTextHtml;
    }

    public static final String getSubreddit(Post post) {
        return post.subreddit;
    }

    public static final String getDomain(Post post) {
        return post.domain;
    }

    public static final long getCreatedUtc(Post post) {
        return post.createdUtc;
    }

    public static final int getScore(Post post) {
        return post.score;
    }

    public static final int getNumComments(Post post) {
        return post.numComments;
    }

    public static final String getUrl(Post post) {
        return post.url;
    }

    public static final String getPermalink(Post post) {
        return post.permalink;
    }

    public final String getAuthor() { return author; }

    /**
     * Whether the post is marked NSFW (over 18).
     */
    public final boolean isNsfw() {
        return isNsfw;
    }

    /**
     * Media attached to the thread (image, video, album, etc.)
     * Null if the url links back to the post itself.
     */
    public final PostContent getMedia(){
        return media;
    }

    public final int getMediaTypeIcon(){
        return mediaIconRes;
    }

    private final kotlin.Lazy titleSpanned;
    private final kotlin.Lazy selfTextSpanned;

    public final Spanned getTitle(){
        // The cast relies on the helper producing a Spanned; any other type fails here with
        // ClassCastException.
        return (Spanned) titleSpanned.getValue();
    }
    public final Spanned getSelfText(){
        return (Spanned) selfTextSpanned.getValue();
    }

    // -------- custom properties --------
    // text shown in the listing below the title
    private final kotlin.Lazy listingDetails;

    public final Spanned getDetailsForListing() {
        return (Spanned) listingDetails.getValue();
    }

    private final kotlin.Lazy listingDescription;
    public final String getDetailsForListingDescription() {
        return (String) listingDescription.getValue();
    }

    // text shown to describe the post in context of the online reader screen
    private final kotlin.Lazy opDetails;
    public final Spanned getDetailsForOP() {
        return (Spanned) opDetails.getValue();
    }
    private final kotlin.Lazy opDescription;
    public final String getDetailsDescriptionForOP() {
        return (String) opDescription.getValue();
    }
    private final kotlin.Lazy permalinkSpanned;
    public final Spanned getPermalinkForOP() {
        return (Spanned) permalinkSpanned.getValue();
    }

    public final String getCommentsUrl() {
        String sep = AppSettings.getInstance().sortByTop ? ".json?sort=top&limit=200" : ".json?limit=200";
        return "https://www.reddit.com"+permalink+sep;
    }

    public final boolean isRead() {
        // A positive answer is remembered, so only unread posts check the cache on each call; the
        // marker file key is the permalink followed by "read".
        if (readCached)
            return true;
        if (CacheFiles.cacheExists(permalink+"read")) {
            readCached = true;
            return true;
        }
        return false;
    }
    public final void markRead() {
        // Sets the in-memory flag and writes an empty marker file, which later Post objects for
        // the same permalink find through isRead.
        readCached = true;
        CacheFiles.writeCacheText(permalink+"read", "");
    }
    public final boolean hasPostContentCached() {
        // Follows the same remember-when-true pattern as isRead, keyed on the comments url for the
        // current sort setting.
        if (commentsCached)
            return true;
        if (CacheFiles.cacheExists(getCommentsUrl())) {
            commentsCached = true;
            return true;
        }
        return false;
    }
    /**
     * A post without media counts as downloadable, in line with downloadContent returning true for
     * it.
     */
    public final boolean isDownloadable(){ return media != null ? media.isDownloadable() : true; }
    /**
     * Fetches the post's media into the cache. True when done, and for a post without media.
     */
    public final boolean downloadContent(){ return media != null ? media.download() : true; }
    public final boolean downloadComments(){
        // Returns true only when fetch yields a non-null result and the comments are
        // deleted.
        if (WebFetcher.fetch(getCommentsUrl(), true) != null) {
            CacheFiles.deleteComments(getCommentsUrl());
            return true;
        }
        return false;
    }




    //-----------------------------------   PARCELABLE

    @Override
    public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the order the Parcel constructor reads; moving one write
        // shifts every later value.
        dest.writeString(titleHtml);
        dest.writeString(author);
        dest.writeLong(createdUtc);
        dest.writeString(domain);
        dest.writeInt(score);
        dest.writeByte((byte) (isNsfw ? 1 : 0) );
        dest.writeString(permalink);
        dest.writeInt(numComments);
        dest.writeString(subreddit);
        dest.writeString(linkFlairText);
        dest.writeString(selfTextHtml);
        dest.writeString(url);
    }

}
