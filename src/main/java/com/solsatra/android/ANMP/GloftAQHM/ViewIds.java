/*
 * Holds 147 int constants, VIEW_1 to VIEW_146 plus password. Their values are 147 consecutive,
 * distinct numbers in an order unrelated to the suffixes: VIEW_55 holds the smallest and VIEW_96
 * the largest. As compile-time constants they are copied into each class that reads them, so a
 * changed value reaches such a class only once it is recompiled.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class ViewIds {

	public static final int VIEW_1 = 2131361840;
	public static final int VIEW_2 = 2131361801;
	public static final int VIEW_3 = 2131361875;
	public static final int VIEW_4 = 2131361881;
	public static final int VIEW_5 = 2131361877;
	public static final int VIEW_6 = 2131361876;
	public static final int VIEW_7 = 2131361882;
	public static final int VIEW_8 = 2131361803;
	public static final int VIEW_9 = 2131361932;
	public static final int VIEW_10 = 2131361915;
	public static final int VIEW_11 = 2131361916;
	public static final int VIEW_12 = 2131361884;
	public static final int VIEW_13 = 2131361885;
	public static final int VIEW_14 = 2131361874;
	public static final int VIEW_15 = 2131361895;
	public static final int VIEW_16 = 2131361896;
	public static final int VIEW_17 = 2131361933;
	public static final int VIEW_18 = 2131361886;
	public static final int VIEW_19 = 2131361892;
	public static final int VIEW_20 = 2131361888;
	public static final int VIEW_21 = 2131361887;
	public static final int VIEW_22 = 2131361893;
	public static final int VIEW_23 = 2131361835;
	public static final int VIEW_24 = 2131361804;
	public static final int VIEW_25 = 2131361797;
	public static final int VIEW_26 = 2131361802;
	public static final int VIEW_27 = 2131361868;
	public static final int VIEW_28 = 2131361871;
	public static final int VIEW_29 = 2131361936;
	public static final int VIEW_30 = 2131361935;
	public static final int VIEW_31 = 2131361838;
	public static final int VIEW_32 = 2131361858;
	public static final int VIEW_33 = 2131361800;
	public static final int VIEW_34 = 2131361859;
	public static final int VIEW_35 = 2131361862;
	public static final int VIEW_36 = 2131361927;
	public static final int VIEW_37 = 2131361897;
	public static final int VIEW_38 = 2131361917;
	public static final int VIEW_39 = 2131361857;
	public static final int VIEW_40 = 2131361919;
	public static final int VIEW_41 = 2131361934;
	public static final int VIEW_42 = 2131361842;
	public static final int VIEW_43 = 2131361864;
	public static final int VIEW_44 = 2131361839;
	public static final int VIEW_45 = 2131361920;
	public static final int VIEW_46 = 2131361900;
	public static final int VIEW_47 = 2131361925;
	public static final int VIEW_48 = 2131361908;
	public static final int VIEW_49 = 2131361907;
	public static final int VIEW_50 = 2131361841;
	public static final int VIEW_51 = 2131361913;
	/**
	 * VIEW_52 is two above VIEW_55, the smallest value, with VIEW_56 between them.
	 */
	public static final int VIEW_52 = 2131361794;
	public static final int VIEW_53 = 2131361856;
	public static final int VIEW_54 = 2131361813;
	/**
	 * VIEW_55 holds the smallest value in the class.
	 */
	public static final int VIEW_55 = 2131361792;
	public static final int VIEW_56 = 2131361793;
	public static final int VIEW_57 = 2131361799;
	public static final int VIEW_58 = 2131361937;
	public static final int VIEW_59 = 2131361866;
	public static final int VIEW_60 = 2131361847;
	public static final int VIEW_61 = 2131361834;
	/**
	 * VIEW_62 to VIEW_64 hold three consecutive values in declaration order.
	 */
	public static final int VIEW_62 = 2131361878;
	public static final int VIEW_63 = 2131361879;
	public static final int VIEW_64 = 2131361880;
	public static final int VIEW_65 = 2131361843;
	public static final int VIEW_66 = 2131361821;
	public static final int VIEW_67 = 2131361853;
	public static final int VIEW_68 = 2131361854;
	public static final int VIEW_69 = 2131361845;
	public static final int VIEW_70 = 2131361848;
	public static final int VIEW_71 = 2131361824;
	public static final int VIEW_72 = 2131361827;
	public static final int VIEW_73 = 2131361830;
	public static final int VIEW_74 = 2131361833;
	public static final int VIEW_75 = 2131361846;
	public static final int VIEW_76 = 2131361850;
	public static final int VIEW_77 = 2131361851;
	public static final int VIEW_78 = 2131361836;
	public static final int VIEW_79 = 2131361822;
	public static final int VIEW_80 = 2131361869;
	public static final int VIEW_81 = 2131361870;
	public static final int VIEW_82 = 2131361860;
	public static final int VIEW_83 = 2131361829;
	public static final int VIEW_84 = 2131361849;
	public static final int VIEW_85 = 2131361865;
	public static final int VIEW_86 = 2131361852;
	public static final int VIEW_87 = 2131361798;
	public static final int VIEW_88 = 2131361832;
	/**
	 * VIEW_89 to VIEW_92 cover four consecutive values, each pair declared in descending order.
	 */
	public static final int VIEW_89 = 2131361818;
	public static final int VIEW_90 = 2131361817;
	public static final int VIEW_91 = 2131361820;
	public static final int VIEW_92 = 2131361819;
	public static final int VIEW_93 = 2131361855;
	public static final int VIEW_94 = 2131361844;
	public static final int VIEW_95 = 2131361867;
	/**
	 * VIEW_96 holds the largest value in the class, one above VIEW_58.
	 */
	public static final int VIEW_96 = 2131361938;
	/**
	 * VIEW_97 to VIEW_99 hold three consecutive values in declaration order.
	 */
	public static final int VIEW_97 = 2131361889;
	public static final int VIEW_98 = 2131361890;
	public static final int VIEW_99 = 2131361891;
	public static final int VIEW_100 = 2131361837;
	/**
	 * VIEW_101 to VIEW_105, together with VIEW_54, fill six consecutive values, with VIEW_54
	 * taking the one between VIEW_103's and VIEW_105's.
	 */
	public static final int VIEW_101 = 2131361816;
	public static final int VIEW_102 = 2131361815;
	public static final int VIEW_103 = 2131361812;
	public static final int VIEW_104 = 2131361811;
	public static final int VIEW_105 = 2131361814;
	public static final int VIEW_106 = 2131361909;
	public static final int VIEW_107 = 2131361905;
	public static final int VIEW_108 = 2131361894;
	public static final int VIEW_109 = 2131361924;
	public static final int VIEW_110 = 2131361928;
	public static final int VIEW_111 = 2131361930;
	public static final int VIEW_112 = 2131361921;
	public static final int VIEW_113 = 2131361918;
	public static final int VIEW_114 = 2131361923;
	public static final int VIEW_115 = 2131361926;
	public static final int VIEW_116 = 2131361929;
	public static final int VIEW_117 = 2131361931;
	public static final int VIEW_118 = 2131361922;
	public static final int VIEW_119 = 2131361883;
	public static final int VIEW_120 = 2131361872;
	public static final int VIEW_121 = 2131361825;
	public static final int VIEW_122 = 2131361828;
	public static final int VIEW_123 = 2131361831;
	public static final int VIEW_124 = 2131361861;
	public static final int VIEW_125 = 2131361796;
	public static final int VIEW_126 = 2131361863;
	public static final int VIEW_127 = 2131361795;
	public static final int VIEW_128 = 2131361823;
	/**
	 * VIEW_129 to VIEW_134 fill six consecutive values: the first two descend, then the last four
	 * descend from the top of that run.
	 */
	public static final int VIEW_129 = 2131361806;
	public static final int VIEW_130 = 2131361805;
	public static final int VIEW_131 = 2131361810;
	public static final int VIEW_132 = 2131361809;
	public static final int VIEW_133 = 2131361808;
	public static final int VIEW_134 = 2131361807;
	public static final int VIEW_135 = 2131361873;
	public static final int VIEW_136 = 2131361911;
	public static final int VIEW_137 = 2131361910;
	public static final int VIEW_138 = 2131361912;
	public static final int VIEW_139 = 2131361904;
	public static final int VIEW_140 = 2131361906;
	public static final int VIEW_141 = 2131361914;
	/**
	 * VIEW_142 to VIEW_146 rise by one in declaration order, except that VIEW_46's value sits
	 * between VIEW_143's and VIEW_144's.
	 */
	public static final int VIEW_142 = 2131361898;
	public static final int VIEW_143 = 2131361899;
	public static final int VIEW_144 = 2131361901;
	public static final int VIEW_145 = 2131361902;
	public static final int VIEW_146 = 2131361903;
	/**
	 * The only lower-case name here; its value lies between VIEW_121's and VIEW_72's, one from
	 * each.
	 */
	public static final int password = 2131361826;
}
