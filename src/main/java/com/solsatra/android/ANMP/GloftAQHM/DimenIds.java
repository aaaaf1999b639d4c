/*
 * Holds twelve int constants whose values are twelve consecutive numbers, though declaration order
 * does not follow them: DIMEN_8 holds the smallest and DIMEN_9 the largest. Callers get copies at
 * compile time.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class DimenIds {

   public static final int DIMEN_1 = 2131099655;
   public static final int DIMEN_2 = 2131099652;
   public static final int DIMEN_3 = 2131099653;
   public static final int DIMEN_4 = 2131099654;
   public static final int DIMEN_5 = 2131099651;
   public static final int DIMEN_6 = 2131099649;
   public static final int DIMEN_7 = 2131099650;
   public static final int DIMEN_8 = 2131099648;
   public static final int DIMEN_9 = 2131099659;
   public static final int DIMEN_10 = 2131099656;
   public static final int DIMEN_11 = 2131099658;
   public static final int DIMEN_12 = 2131099657;
}
