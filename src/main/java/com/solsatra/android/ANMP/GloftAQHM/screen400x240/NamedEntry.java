/*
 * Holds an id, name and type; its text form is just the name.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

public final class NamedEntry {
    public int id;
    public String name;
    public int type;

    @Override
    public final String toString() {
        // Returns the name itself, which is null if it was never set.
        return this.name;
    }
}
