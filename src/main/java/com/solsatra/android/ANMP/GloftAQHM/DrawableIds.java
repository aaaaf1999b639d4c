/*
 * Holds seventy-two int constants whose values form one unbroken run with no repeats. Sorted by
 * value they read DRAWABLE_1 to DRAWABLE_7, background, DRAWABLE_8 to DRAWABLE_37, icon, then
 * DRAWABLE_38 to DRAWABLE_70, so the numeric suffixes skip the two named constants. As
 * compile-time constants they are copied into each class that reads them, which sees a change only
 * once it is recompiled.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class DrawableIds {

	/**
	 * background is declared first, but its value lies between DRAWABLE_7's and DRAWABLE_8's, one
	 * from each.
	 */
	public static final int background = 2130837511;
	/**
	 * DRAWABLE_1 holds the smallest value in the class, and DRAWABLE_1 to DRAWABLE_7 count up by
	 * one.
	 */
	public static final int DRAWABLE_1 = 2130837504;
	public static final int DRAWABLE_2 = 2130837505;
	public static final int DRAWABLE_3 = 2130837506;
	public static final int DRAWABLE_4 = 2130837507;
	public static final int DRAWABLE_5 = 2130837508;
	public static final int DRAWABLE_6 = 2130837509;
	public static final int DRAWABLE_7 = 2130837510;
	/**
	 * DRAWABLE_8 is two above DRAWABLE_7, past the value background takes.
	 */
	public static final int DRAWABLE_8 = 2130837512;
	public static final int DRAWABLE_9 = 2130837513;
	public static final int DRAWABLE_10 = 2130837514;
	public static final int DRAWABLE_11 = 2130837515;
	public static final int DRAWABLE_12 = 2130837516;
	public static final int DRAWABLE_13 = 2130837517;
	public static final int DRAWABLE_14 = 2130837518;
	public static final int DRAWABLE_15 = 2130837519;
	public static final int DRAWABLE_16 = 2130837520;
	public static final int DRAWABLE_17 = 2130837521;
	/**
	 * icon's value lies between DRAWABLE_37's and DRAWABLE_38's, one from each, though it is
	 * declared right after DRAWABLE_17.
	 */
	public static final int icon = 2130837542;
	/**
	 * DRAWABLE_44 to DRAWABLE_69 are declared before DRAWABLE_18 to DRAWABLE_43, yet each of them
	 * holds a larger value than all of those.
	 */
	public static final int DRAWABLE_44 = 2130837549;
	public static final int DRAWABLE_45 = 2130837550;
	public static final int DRAWABLE_46 = 2130837551;
	public static final int DRAWABLE_47 = 2130837552;
	public static final int DRAWABLE_48 = 2130837553;
	public static final int DRAWABLE_49 = 2130837554;
	public static final int DRAWABLE_50 = 2130837555;
	public static final int DRAWABLE_51 = 2130837556;
	public static final int DRAWABLE_52 = 2130837557;
	public static final int DRAWABLE_53 = 2130837558;
	public static final int DRAWABLE_54 = 2130837559;
	public static final int DRAWABLE_55 = 2130837560;
	public static final int DRAWABLE_56 = 2130837561;
	public static final int DRAWABLE_57 = 2130837562;
	public static final int DRAWABLE_58 = 2130837563;
	public static final int DRAWABLE_59 = 2130837564;
	public static final int DRAWABLE_60 = 2130837565;
	public static final int DRAWABLE_61 = 2130837566;
	public static final int DRAWABLE_62 = 2130837567;
	public static final int DRAWABLE_63 = 2130837568;
	public static final int DRAWABLE_64 = 2130837569;
	public static final int DRAWABLE_65 = 2130837570;
	public static final int DRAWABLE_66 = 2130837571;
	public static final int DRAWABLE_67 = 2130837572;
	public static final int DRAWABLE_68 = 2130837573;
	public static final int DRAWABLE_69 = 2130837574;
	/**
	 * DRAWABLE_18 to DRAWABLE_37 continue by one from DRAWABLE_17's value.
	 */
	public static final int DRAWABLE_18 = 2130837522;
	public static final int DRAWABLE_19 = 2130837523;
	public static final int DRAWABLE_20 = 2130837524;
	public static final int DRAWABLE_21 = 2130837525;
	public static final int DRAWABLE_22 = 2130837526;
	public static final int DRAWABLE_23 = 2130837527;
	public static final int DRAWABLE_24 = 2130837528;
	public static final int DRAWABLE_25 = 2130837529;
	public static final int DRAWABLE_26 = 2130837530;
	public static final int DRAWABLE_27 = 2130837531;
	public static final int DRAWABLE_28 = 2130837532;
	public static final int DRAWABLE_29 = 2130837533;
	public static final int DRAWABLE_30 = 2130837534;
	public static final int DRAWABLE_31 = 2130837535;
	public static final int DRAWABLE_32 = 2130837536;
	public static final int DRAWABLE_33 = 2130837537;
	public static final int DRAWABLE_34 = 2130837538;
	public static final int DRAWABLE_35 = 2130837539;
	public static final int DRAWABLE_36 = 2130837540;
	public static final int DRAWABLE_37 = 2130837541;
	public static final int DRAWABLE_38 = 2130837543;
	public static final int DRAWABLE_39 = 2130837544;
	public static final int DRAWABLE_40 = 2130837545;
	public static final int DRAWABLE_41 = 2130837546;
	public static final int DRAWABLE_42 = 2130837547;
	public static final int DRAWABLE_43 = 2130837548;
	/**
	 * DRAWABLE_70 holds the largest value in the class, one above DRAWABLE_69.
	 */
	public static final int DRAWABLE_70 = 2130837575;
}
