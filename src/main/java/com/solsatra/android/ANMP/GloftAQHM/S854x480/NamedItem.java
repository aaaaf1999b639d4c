/*
 * Pairs a label with a numeric id and type; toString gives the label, which is null until it is
 * assigned.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

public final class NamedItem
{
    public String label;
    public int id;
    public int type;
    
    @Override
    public final String toString() {
        return this.label;
    }
}
