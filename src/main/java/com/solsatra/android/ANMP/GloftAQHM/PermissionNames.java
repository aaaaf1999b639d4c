/*
 * Holds two permission-name strings as compile-time constants; the second joins the package name
 * with ".permission.C2D_MESSAGE" at compile time.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class PermissionNames {

    public final static String PERMISSION_ACCESS_SHARED_DATA = "glshare.permission.ACCESS_SHARED_DATA";

    // C2DM permission constants
    public final static String PERMISSION_C2D_MESSAGE = "com.solsatra.android.ANMP.GloftAQHM" + ".permission.C2D_MESSAGE";
}
