/*
 * Keeps one lazily created shared instance whose set is handed out only as an unmodifiable view.
 */
package com.google.firebase.d;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class d {
    private final Set a = new HashSet();
    private static volatile d b;

    d() {
    }

    final Set a() {
        synchronized(this.a) {
            return Collections.unmodifiableSet(this.a);
        }
    }

    /**
     * Double-checked locking on the volatile field means concurrent first callers create only one
     * instance.
     */
    public static d b() {
        d instance = d.b;
        if (instance == null) {
            synchronized(d.class) {
                instance = d.b;
                if (instance == null) {
                    instance = new d();
                    d.b = instance;
                }
            }
        }

        return instance;
    }
}
