/*
 * Holds a single int constant, which callers copy at compile time.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class MenuIds {

   public static final int MENU_1 = 2131296256;
   }
