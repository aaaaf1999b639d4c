package com.solsatra.android.ANMP.GloftAQHM.S320x240;

public final class NamedItem
{
    public String label;
    public int id;
    public int type;
    
    /**
     * Returns the label as is, which is null until it is assigned.
     */
    @Override
    public final String toString() {
        return this.label;
    }
}
