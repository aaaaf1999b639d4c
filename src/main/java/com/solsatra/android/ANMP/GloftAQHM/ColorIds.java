/*
 * Holds thirty-eight int constants and no behavior. Their values are thirty-eight consecutive,
 * distinct numbers: COLOR_36 holds the smallest and COLOR_38 the largest. As compile-time
 * constants they are copied into every class that reads them, so a changed value reaches such a
 * class only after it is recompiled.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class ColorIds {

   public static final int COLOR_1 = 2131034124;
   public static final int COLOR_2 = 2131034131;
   public static final int COLOR_3 = 2131034132;
   public static final int COLOR_4 = 2131034133;
   /**
    * COLOR_30 to COLOR_38 are declared between COLOR_4 and COLOR_5, so source order follows
    * neither the numeric suffixes nor the values.
    */
   public static final int COLOR_30 = 2131034139;
   public static final int COLOR_31 = 2131034115;
   public static final int COLOR_32 = 2131034117;
   public static final int COLOR_33 = 2131034116;
   public static final int COLOR_34 = 2131034114;
   /**
    * COLOR_35 and COLOR_34 sit one and two above COLOR_36, the smallest value in the class.
    */
   public static final int COLOR_35 = 2131034113;
   public static final int COLOR_36 = 2131034112;
   public static final int COLOR_37 = 2131034135;
   /**
    * COLOR_38 holds the largest value in the class, one above COLOR_20.
    */
   public static final int COLOR_38 = 2131034149;
   public static final int COLOR_5 = 2131034128;
   public static final int COLOR_6 = 2131034141;
   public static final int COLOR_7 = 2131034122;
   public static final int COLOR_8 = 2131034130;
   public static final int COLOR_9 = 2131034120;
   public static final int COLOR_10 = 2131034119;
   public static final int COLOR_11 = 2131034123;
   public static final int COLOR_12 = 2131034121;
   public static final int COLOR_13 = 2131034118;
   public static final int COLOR_14 = 2131034143;
   public static final int COLOR_15 = 2131034144;
   public static final int COLOR_16 = 2131034142;
   public static final int COLOR_17 = 2131034145;
   public static final int COLOR_18 = 2131034147;
   public static final int COLOR_19 = 2131034146;
   public static final int COLOR_20 = 2131034148;
   public static final int COLOR_21 = 2131034134;
   public static final int COLOR_22 = 2131034126;
   public static final int COLOR_23 = 2131034125;
   public static final int COLOR_24 = 2131034129;
   public static final int COLOR_25 = 2131034138;
   public static final int COLOR_26 = 2131034136;
   public static final int COLOR_27 = 2131034137;
   public static final int COLOR_28 = 2131034127;
   public static final int COLOR_29 = 2131034140;
}
