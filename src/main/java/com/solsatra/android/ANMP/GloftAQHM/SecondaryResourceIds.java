/*
 * Six integer constants whose names spell their values in hexadecimal, for example 2131230720 is
 * 0x7f080000.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class SecondaryResourceIds {
    public static final int res7f080004 = 2131230724;
    public static final int res7f080005 = 2131230725;
    public static final int res7f080000 = 2131230720;
    public static final int res7f080001 = 2131230721;
    public static final int res7f080002 = 2131230722;
    public static final int res7f080003 = 2131230723;
}
