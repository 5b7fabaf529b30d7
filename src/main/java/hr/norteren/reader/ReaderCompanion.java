/*
 * Stateless empty class; the public constructor ignores its byte argument.
 */
package hr.norteren.reader;

public final class ReaderCompanion {
    private ReaderCompanion() {
    }

    public ReaderCompanion(byte b) {
        this();
    }
}
