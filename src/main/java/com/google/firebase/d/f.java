/*
 * Returns the component that components b_2.a builds from e.a(name, version) and e.class.
 */
package com.google.firebase.d;

public final class f {
    public static com.google.firebase.components.b_2 a(String name, String version) {
        return com.google.firebase.components.b_2.a(e.a(name, version), e.class);
    }
}
