/*
 * Stateless empty class; the public constructor ignores its byte argument.
 */
package hr.norteren.reader;

public final class CommentAdapterCompanion {
    private CommentAdapterCompanion() {
    }

    public CommentAdapterCompanion(byte b) {
        this();
    }
}
