/*
 * Joins a set of entries into a space-separated string of a()/b() pairs, fixed at construction.
 * a() adds the pairs from the shared d instance's set, read again on each call. access$000 builds
 * the object from a container's set and that instance.
 */
package com.google.firebase.d;

import com.google.firebase.components.s;

import java.util.Iterator;
import java.util.Set;

public final class b_2 implements g {
    private final String a;
    private final d b;

    b_2(Set set, d holder) {
        this.a = a(set);
        this.b = holder;
    }

    @Override
    public final String a() {
        if (this.b.a().isEmpty()) {
            return this.a;
        } else {
            return this.a + " " + a(this.b.a());
        }
    }

    /**
     * Two entries giving "x","1" and "y","2" yield "x/1 y/2"; an empty set yields an empty string.
     */
    private static String a(Set set) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = set.iterator();

        while(iterator.hasNext()) {
            e entry = (e)iterator.next();
            builder.append(entry.a());
            builder.append('/');
            builder.append(entry.b());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }

        return builder.toString();
    }

    public static com.google.firebase.components.b_2 b() {
        return com.google.firebase.components.b_2.a(g.class).a(s.c(e.class)).a(c.a()).c();
    }

    static g access$000(com.google.firebase.components.f container) {
        return new b_2(container.b(e.class), d.b());
    }
}
