/*
 * Holds integer resource identifiers grouped by kind in nested holder classes that cannot be
 * instantiated, laid out like AppResourceIds. It carries every value found there, plus more
 * attributes, dimensions, bools and ids, and two further styleable arrays. Shared values often sit
 * under different field names, so match them by number, not by name. Each styleable array is
 * followed by index constants into it, and the array and its constants must change together.
 */
package app.res.library;

public final class LibraryResourceIds {

	private LibraryResourceIds() {
	}

	/**
	 * These values are in ascending order; attr1 to attr5 are consecutive and fill styleable5[3]
	 * through styleable5[7].
	 */
	public static final class AttrIds {

		private AttrIds() {
		}

		public static int attr0 = 2130968625;

		public static int attr1 = 2130969059;

		public static int attr2 = 2130969060;

		public static int attr3 = 2130969061;

		public static int attr4 = 2130969062;

		public static int attr5 = 2130969063;

		/**
		 * attr6 to attr15 equal AppResourceIds.AttrIds attr1 to attr10, five names later here;
		 * attr21 equals attr11 there.
		 */
		public static int attr6 = 2130969100;

		public static int attr7 = 2130969102;

		public static int attr8 = 2130969103;

		public static int attr9 = 2130969104;

		public static int attr10 = 2130969105;

		public static int attr11 = 2130969106;

		public static int attr12 = 2130969107;

		public static int attr13 = 2130969109;

		public static int attr14 = 2130969110;

		public static int attr15 = 2130969111;

		/**
		 * attr16, attr18, attr19 and attr20 are entries 8 to 11 of styleable5, in that order.
		 */
		public static int attr16 = 2130969223;

		public static int attr17 = 2130969552;

		public static int attr18 = 2130969563;

		public static int attr19 = 2130969661;

		public static int attr20 = 2130969672;

		public static int attr21 = 2130969898;

	}

	/**
	 * Same four color values and names as AppResourceIds.ColorIds.
	 */
	public static final class ColorIds {

		private ColorIds() {
		}

		public static int color0 = 2131100429;

		public static int color1 = 2131100430;

		public static int color2 = 2131100442;

		public static int color3 = 2131100444;

	}

	/**
	 * Runs of consecutive values: dimen0 to dimen6, dimen7 to dimen9, dimen10 to dimen12, and
	 * dimen13 to dimen27. The first and last runs hold AppResourceIds dimen0 to dimen6 and dimen7
	 * to dimen21, while the middle six exist only here.
	 */
	public static final class DimenIds {

		private DimenIds() {
		}

		public static int dimen0 = 2131165272;

		public static int dimen1 = 2131165273;

		public static int dimen2 = 2131165274;

		public static int dimen3 = 2131165275;

		public static int dimen4 = 2131165276;

		public static int dimen5 = 2131165277;

		public static int dimen6 = 2131165278;

		public static int dimen7 = 2131165366;

		public static int dimen8 = 2131165367;

		public static int dimen9 = 2131165368;

		public static int dimen10 = 2131165376;

		public static int dimen11 = 2131165377;

		public static int dimen12 = 2131165378;

		public static int dimen13 = 2131166002;

		public static int dimen14 = 2131166003;

		public static int dimen15 = 2131166004;

		public static int dimen16 = 2131166005;

		public static int dimen17 = 2131166006;

		public static int dimen18 = 2131166007;

		public static int dimen19 = 2131166008;

		public static int dimen20 = 2131166009;

		public static int dimen21 = 2131166010;

		public static int dimen22 = 2131166011;

		public static int dimen23 = 2131166012;

		public static int dimen24 = 2131166013;

		public static int dimen25 = 2131166014;

		public static int dimen26 = 2131166015;

		public static int dimen27 = 2131166016;

	}

	/**
	 * Values and names match AppResourceIds.StringIds; string0 is one greater than string1, so
	 * name order is not value order.
	 */
	public static final class StringIds {

		private StringIds() {
		}

		public static int string0 = 2132017644;

		public static int string1 = 2132017643;

		public static int string2 = 2132017646;

		public static int string3 = 2132017649;

		public static int string4 = 2132017651;

		public static int string5 = 2132018014;

		public static int string6 = 2132018015;

	}

	/**
	 * bool0 exists only here; bool1 to bool6 hold AppResourceIds bool0 to bool5 in the same order.
	 */
	public static final class BoolIds {

		private BoolIds() {
		}

		public static int bool0 = 2131558458;

		public static int bool1 = 2131558582;

		public static int bool2 = 2131558581;

		public static int bool3 = 2131558574;

		public static int bool4 = 2131558573;

		public static int bool5 = 2131558587;

		public static int bool6 = 2131558586;

	}

	/**
	 * id0 to id25 rise in value; from id26 on, the names alternate between a low run and a high
	 * run, so the class as a whole is not sorted.
	 */
	public static final class IdIds {

		private IdIds() {
		}

		/**
		 * id0 to id6 are seven consecutive values that appear only in this class.
		 */
		public static int id0 = 2131361835;

		public static int id1 = 2131361836;

		public static int id2 = 2131361837;

		public static int id3 = 2131361838;

		public static int id4 = 2131361839;

		public static int id5 = 2131361840;

		public static int id6 = 2131361841;

		public static int id7 = 2131361854;

		public static int id8 = 2131361856;

		public static int id9 = 2131361857;

		public static int id10 = 2131361863;

		public static int id11 = 2131361864;

		public static int id12 = 2131361890;

		public static int id13 = 2131361911;

		public static int id14 = 2131361954;

		public static int id15 = 2131362005;

		public static int id16 = 2131362144;

		public static int id17 = 2131362186;

		public static int id18 = 2131362187;

		public static int id19 = 2131362201;

		/**
		 * id20 here is AppResourceIds id0; id21, one above it, appears only here.
		 */
		public static int id20 = 2131362205;

		public static int id21 = 2131362206;

		public static int id22 = 2131362223;

		public static int id23 = 2131362224;

		public static int id24 = 2131362340;

		public static int id25 = 2131362343;

		/**
		 * From here, even-numbered names take consecutive values starting at 2131361809, and id58
		 * to id67 continue that run up to 2131361834, one below id0.
		 */
		public static int id26 = 2131361809;

		/**
		 * Odd-numbered names from id27 to id57 continue the ascending run that id25 left at
		 * 2131362343.
		 */
		public static int id27 = 2131362344;

		public static int id28 = 2131361810;

		public static int id29 = 2131362345;

		public static int id30 = 2131361811;

		public static int id31 = 2131362438;

		public static int id32 = 2131361812;

		public static int id33 = 2131362439;

		public static int id34 = 2131361813;

		public static int id35 = 2131362545;

		public static int id36 = 2131361814;

		public static int id37 = 2131362546;

		public static int id38 = 2131361815;

		public static int id39 = 2131362547;

		public static int id40 = 2131361816;

		public static int id41 = 2131362548;

		public static int id42 = 2131361817;

		public static int id43 = 2131362552;

		public static int id44 = 2131361818;

		public static int id45 = 2131362554;

		public static int id46 = 2131361819;

		public static int id47 = 2131362555;

		public static int id48 = 2131361820;

		public static int id49 = 2131362556;

		public static int id50 = 2131361821;

		public static int id51 = 2131362559;

		public static int id52 = 2131361822;

		public static int id53 = 2131362560;

		public static int id54 = 2131361823;

		public static int id55 = 2131362588;

		public static int id56 = 2131361824;

		public static int id57 = 2131362590;

		public static int id58 = 2131361825;

		public static int id59 = 2131361826;

		public static int id60 = 2131361827;

		public static int id61 = 2131361828;

		public static int id62 = 2131361829;

		public static int id63 = 2131361830;

		public static int id64 = 2131361831;

		public static int id65 = 2131361832;

		public static int id66 = 2131361833;

		public static int id67 = 2131361834;

	}

	/**
	 * The style value here and the layout value below equal the matching entries in
	 * AppResourceIds.
	 */
	public static final class StyleIds {

		private StyleIds() {
		}

		public static int style0 = 2131952117;

	}

	public static final class LayoutIds {

		private LayoutIds() {
		}

		public static int layout0 = 2131427398;

	}

	/**
	 * Same twelve drawable values and names as AppResourceIds.DrawableIds.
	 */
	public static final class DrawableIds {

		private DrawableIds() {
		}

		public static int drawable0 = 2131231132;

		public static int drawable1 = 2131231133;

		public static int drawable2 = 2131231134;

		public static int drawable3 = 2131231135;

		public static int drawable4 = 2131231136;

		public static int drawable5 = 2131231137;

		public static int drawable6 = 2131231138;

		public static int drawable7 = 2131231139;

		public static int drawable8 = 2131231141;

		public static int drawable9 = 2131231142;

		public static int drawable10 = 2131231143;

		public static int drawable11 = 2131231144;

	}

	/**
	 * Attribute arrays; each following index constant is a position in the array before it.
	 */
	public static final class StyleableIds {

		private StyleableIds() {
		}

		/**
		 * styleable0 to styleable4 and their index constants are identical to
		 * AppResourceIds.StyleableIds, so any change to one copy must be mirrored to keep the two
		 * classes in agreement.
		 */
		public static int[] styleable0 = {16843173, 16843551, 16844359, 2130968625, 2130969213};

		public static int AppCompatTextView_android_textAppearance = 0;

		public static int AppCompatTextView_android_textSize = 1;

		public static int AppCompatTextView_android_textColor = 2;

		public static int AppCompatTextView_textAllCaps = 3;

		public static int AppCompatTextView_fontFamily = 4;

		/**
		 * ColorStateListItem_android_color = 0 reads 2130969102, which is attr7 in this class.
		 */
		public static int[] styleable1 = {2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108};

		public static int ColorStateListItem_alpha = 2;

		public static int ColorStateListItem_android_alpha = 1;

		public static int ColorStateListItem_android_color = 0;

		public static int ColorStateListItem_attr3 = 3;

		public static int ColorStateListItem_attr4 = 4;

		public static int ColorStateListItem_attr5 = 5;

		public static int ColorStateListItem_attr6 = 6;

		/**
		 * Indices 5 to 9 read the values of attr6, attr13, attr14, attr15 and attr21; for example,
		 * FontFamilyFont_font = 5 reads 2130969100.
		 */
		public static int[] styleable2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969100, 2130969109, 2130969110, 2130969111, 2130969898};

		public static int FontFamilyFont_android_font = 0;

		public static int FontFamilyFont_android_fontStyle = 2;

		public static int FontFamilyFont_android_fontVariationSettings = 4;

		public static int FontFamilyFont_android_fontWeight = 1;

		public static int FontFamilyFont_android_ttcIndex = 3;

		public static int FontFamilyFont_font = 5;

		public static int FontFamilyFont_fontStyle = 6;

		public static int FontFamilyFont_fontVariationSettings = 7;

		public static int FontFamilyFont_fontWeight = 8;

		public static int FontFamilyFont_ttcIndex = 9;

		/**
		 * The FontFamily indices run from 0 to 11 in declaration order, one per entry.
		 */
		public static int[] styleable3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

		public static int FontFamily_android_fontProviderAuthority = 0;

		public static int FontFamily_android_fontProviderCerts = 1;

		public static int FontFamily_android_fontProviderFetchStrategy = 2;

		public static int FontFamily_android_fontProviderFetchTimeout = 3;

		public static int FontFamily_android_fontProviderPackage = 4;

		public static int FontFamily_android_fontProviderQuery = 5;

		public static int FontFamily_fontProviderAuthority = 6;

		public static int FontFamily_fontProviderCerts = 7;

		public static int FontFamily_fontProviderFetchStrategy = 8;

		public static int FontFamily_fontProviderFetchTimeout = 9;

		public static int FontFamily_fontProviderPackage = 10;

		public static int FontFamily_fontProviderQuery = 11;

		/**
		 * Index 0 reads 16843173, which is also styleable0[0], and index 1 reads 16844052.
		 */
		public static int[] styleable4 = {16843173, 16844052};

		public static int TextAppearance_android_fontFamily = 1;

		public static int TextAppearance_android_textColor = 0;

		/**
		 * Twelve ascending entries: three smaller values, then attr1 to attr5, attr16, attr18,
		 * attr19 and attr20 of this class, in that order.
		 */
		public static int[] styleable5 = {16842948, 16842987, 16842993, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969223, 2130969563, 2130969661, 2130969672};

		/**
		 * The Toolbar indices are declared out of order but cover 0 to 11 once each; for example,
		 * Toolbar_title = 6 reads 2130969062 (attr4) and Toolbar_titleMarginEnd = 9 reads
		 * 2130969563 (attr18).
		 */
		public static int Toolbar_android_gravity = 1;

		public static int Toolbar_android_minHeight = 2;

		public static int Toolbar_titleTextAppearance = 4;

		public static int Toolbar_subtitleTextAppearance = 5;

		public static int Toolbar_title = 6;

		public static int Toolbar_subtitle = 7;

		public static int Toolbar_android_layout_gravity = 0;

		public static int Toolbar_titleMarginStart = 3;

		public static int Toolbar_attr8 = 8;

		public static int Toolbar_titleMarginEnd = 9;

		public static int Toolbar_attr10 = 10;

		public static int Toolbar_attr11 = 11;

		/**
		 * Single-entry array: ViewStubCompat_android_id = 0 reads its only value, 16842948, which
		 * is also styleable5[0].
		 */
		public static int[] styleable6 = {16842948};

		public static int ViewStubCompat_android_id = 0;
	}
}
