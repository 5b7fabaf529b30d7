/*
 * Stateless holder; its public constructor ignores the byte argument.
 */
package hr.norteren.surfer;

public final class SurferCompanion {
    private SurferCompanion() {
    }

    public SurferCompanion(byte marker) {
        this();
    }
}
