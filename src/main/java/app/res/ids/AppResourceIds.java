/*
 * Holds integer resource identifiers grouped by kind in nested holder classes, each with a private
 * constructor so none can be instantiated. Every field is a public static int or int array with a
 * literal value, and nothing here combines or computes them. The styleable section pairs each
 * attribute array with index constants into it, so an array and the indices that follow it must
 * change together.
 */
package app.res.ids;

public final class AppResourceIds {

	private AppResourceIds() {
	}

	/**
	 * Several of these values reappear inside the styleable arrays below: attr0 equals
	 * styleable0[3] and attr1 equals styleable2[5].
	 */
	public static final class AttrIds {

		private AttrIds() {
		}

		public static int attr0 = 2130968625;

		public static int attr1 = 2130969100;

		/**
		 * attr2 through attr7 are six consecutive values and match styleable1[0] through
		 * styleable1[5] in the same order.
		 */
		public static int attr2 = 2130969102;

		public static int attr3 = 2130969103;

		public static int attr4 = 2130969104;

		public static int attr5 = 2130969105;

		public static int attr6 = 2130969106;

		public static int attr7 = 2130969107;

		/**
		 * attr8 to attr11 match styleable2[6] through styleable2[9].
		 */
		public static int attr8 = 2130969109;

		public static int attr9 = 2130969110;

		public static int attr10 = 2130969111;

		public static int attr11 = 2130969898;

	}

	/**
	 * The same four values appear under the same names in LibraryResourceIds.ColorIds.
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
	 * Two consecutive runs, dimen0 to dimen6 and dimen7 to dimen21. LibraryResourceIds names the
	 * second run dimen13 to dimen27, so match these values by number, not by name.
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

		public static int dimen7 = 2131166002;

		public static int dimen8 = 2131166003;

		public static int dimen9 = 2131166004;

		public static int dimen10 = 2131166005;

		public static int dimen11 = 2131166006;

		public static int dimen12 = 2131166007;

		public static int dimen13 = 2131166008;

		public static int dimen14 = 2131166009;

		public static int dimen15 = 2131166010;

		public static int dimen16 = 2131166011;

		public static int dimen17 = 2131166012;

		public static int dimen18 = 2131166013;

		public static int dimen19 = 2131166014;

		public static int dimen20 = 2131166015;

		public static int dimen21 = 2131166016;

	}

	/**
	 * Name order is not value order here: string0 is one greater than string1.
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
	 * LibraryResourceIds.BoolIds lists these six values in the same order, each one name later, so
	 * bool0 here is bool1 there.
	 */
	public static final class BoolIds {

		private BoolIds() {
		}

		public static int bool0 = 2131558582;

		public static int bool1 = 2131558581;

		public static int bool2 = 2131558574;

		public static int bool3 = 2131558573;

		public static int bool4 = 2131558587;

		public static int bool5 = 2131558586;

	}

	/**
	 * These values are in no numeric order, and each one also appears in LibraryResourceIds.IdIds
	 * under a different name; for example, id0 here is id20 there.
	 */
	public static final class IdIds {

		private IdIds() {
		}

		public static int id0 = 2131362205;

		public static int id1 = 2131362186;

		public static int id2 = 2131362224;

		public static int id3 = 2131362223;

		public static int id4 = 2131362144;

		public static int id5 = 2131362201;

		public static int id6 = 2131362187;

		public static int id7 = 2131362559;

		public static int id8 = 2131362554;

		public static int id9 = 2131362555;

		public static int id10 = 2131362588;

		public static int id11 = 2131362343;

		public static int id12 = 2131362438;

		public static int id13 = 2131362556;

		public static int id14 = 2131362340;

		public static int id15 = 2131362344;

		public static int id16 = 2131362439;

		public static int id17 = 2131362560;

		public static int id18 = 2131362590;

		public static int id19 = 2131362345;

		public static int id24 = 2131361954;

		public static int id25 = 2131361857;

		public static int id26 = 2131361911;

		public static int id27 = 2131361856;

		public static int id28 = 2131361864;

		public static int id29 = 2131361863;

		public static int id30 = 2131361890;

		public static int id31 = 2131361854;

	}

	/**
	 * The style value here and the layout value below both equal the matching entries in
	 * LibraryResourceIds.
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
	 * drawable0 to drawable7 and drawable8 to drawable11 form two consecutive runs, and
	 * LibraryResourceIds uses the same names for the same values.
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
		 * Every array here is in ascending order, and each index constant fixes one position.
		 * Reordering or inserting an entry would make the constants after it read other
		 * attributes.
		 */
		public static int[] styleable0 = {16843173, 16843551, 16844359, 2130968625, 2130969213};

		/**
		 * Worked use: index 0 selects 16843173, which is also styleable4[0].
		 */
		public static int AppCompatTextView_android_textAppearance = 0;

		public static int AppCompatTextView_android_textSize = 1;

		public static int AppCompatTextView_android_textColor = 2;

		public static int AppCompatTextView_textAllCaps = 3;

		public static int AppCompatTextView_fontFamily = 4;

		/**
		 * The ColorStateListItem indices below are declared out of numeric order, but together
		 * they cover 0 through 6 once each; ColorStateListItem_alpha = 2 selects 2130969104, the
		 * same value as AttrIds.attr4.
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
		 * Ten entries: five smaller values come first, then five values equal to AttrIds attr1,
		 * attr8, attr9, attr10 and attr11.
		 */
		public static int[] styleable2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969100, 2130969109, 2130969110, 2130969111, 2130969898};

		public static int FontFamilyFont_android_font = 0;

		public static int FontFamilyFont_android_fontStyle = 2;

		public static int FontFamilyFont_android_fontVariationSettings = 4;

		/**
		 * FontFamilyFont_android_fontWeight = 1 reads 16844083, while FontFamilyFont_fontWeight =
		 * 8 reads 2130969111, equal to attr10.
		 */
		public static int FontFamilyFont_android_fontWeight = 1;

		public static int FontFamilyFont_android_ttcIndex = 3;

		public static int FontFamilyFont_font = 5;

		public static int FontFamilyFont_fontStyle = 6;

		public static int FontFamilyFont_fontVariationSettings = 7;

		public static int FontFamilyFont_fontWeight = 8;

		public static int FontFamilyFont_ttcIndex = 9;

		/**
		 * The FontFamily indices below run from 0 to 11 in declaration order: the six
		 * android-prefixed names take 0 to 5 and the six unprefixed names take 6 to 11.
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
		 * TextAppearance_android_textColor = 0 reads 16843173, and
		 * TextAppearance_android_fontFamily = 1 reads 16844052.
		 */
		public static int[] styleable4 = {16843173, 16844052};

		public static int TextAppearance_android_fontFamily = 1;

		public static int TextAppearance_android_textColor = 0;

	}
}
