/*
 * Stateless empty class; the public constructor ignores its byte argument.
 */
package hr.norteren.reader;

public final class ReaderFragmentMarker {
    private ReaderFragmentMarker() {
    }

    public ReaderFragmentMarker(byte b) {
        this();
    }
}
