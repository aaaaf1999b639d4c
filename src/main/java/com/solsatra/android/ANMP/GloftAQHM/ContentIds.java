/*
 * Holds three int constants with consecutive values, copied into callers at compile time.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class ContentIds {

   public static final int content = 2130968576;
   public static final int CONTENT_ID_1 = 2130968577;
   public static final int CONTENT_ID_2 = 2130968578;
}
