/*
 * Stateless holder; its public constructor ignores the byte argument.
 */
package hr.norteren.surfer;

public final class FragmentCompanion {
    private FragmentCompanion() {
    }

    public FragmentCompanion(byte marker) {
        this();
    }
}
