/*
 * The kinds that PostContent.getMediaType returns; ERROR marks content that isDownloadable
 * rejects.
 */
package hr.norteren.media;

/**
 * The kind of media attached to a post.
 */
public enum MediaType {
    IMAGE, GIF, VIDEO, ALBUM, WEB, ERROR
}
