/*
 * Holds sixteen int constants whose values run consecutively from LAYOUT_1 to LAYOUT_16, one apart
 * in declaration order. As compile-time constants they are copied into every class that reads
 * them, so a changed value reaches such a class only once it is recompiled.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class LayoutIds {

   public static final int LAYOUT_1 = 2130903040;
   public static final int LAYOUT_2 = 2130903041;
   public static final int LAYOUT_3 = 2130903042;
   public static final int LAYOUT_4 = 2130903043;
   public static final int LAYOUT_5 = 2130903044;
   public static final int LAYOUT_6 = 2130903045;
   public static final int LAYOUT_7 = 2130903046;
   public static final int LAYOUT_8 = 2130903047;
   public static final int LAYOUT_9 = 2130903048;
   public static final int LAYOUT_10 = 2130903049;
   public static final int LAYOUT_11 = 2130903050;
   public static final int LAYOUT_12 = 2130903051;
   public static final int LAYOUT_13 = 2130903052;
   public static final int LAYOUT_14 = 2130903053;
   public static final int LAYOUT_15 = 2130903054;
   public static final int LAYOUT_16 = 2130903055;
}
