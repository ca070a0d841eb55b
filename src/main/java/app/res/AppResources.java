/*
 * Maps readable field names to integer resource identifiers, grouped into one nested static holder
 * per resource kind. Some fields hold integer literals, and within a holder those literals share a
 * fixed upper 16 bits. The other fields copy the value of the same-named field of the generated R
 * class when their holder is first initialized. Nothing here computes, validates or looks up an
 * identifier; callers read a field and pass the int on. Each holder initializes on its own, so
 * reading one holder never triggers the R reads that belong to another.
 */
package app.res;

import res.R;

/**
 * Works only as a namespace: it is final, has no fields of its own and contains only nested static
 * classes, so callers write AppResources.ViewIds.x or import the nested class. Loading the outer
 * class initializes no holder. Each nested class runs its own static assignments, in the order
 * they appear, the first time one of its fields is read or written.
 */
public final class AppResources {
  /**
   * The only constructor is private, so no code outside this top-level class can create an
   * instance, and nothing here calls it. Since every member is static, an instance would carry no
   * state anyway.
   */
  private AppResources() {
  }

  /**
   * Every value here has 0x7F01 as its upper 16 bits: a is 2130771996 = 0x7F01001C and attr_d
   * is 2130772000 = 0x7F010020. Each holder keeps its own fixed upper half, so value >>> 16 names
   * the holder and value & 0xFFFF is the position inside it.
   */
  public static final class AttrIds {
    /**
     * Like every field in these holders, a is public static and not final. Any code may assign it,
     * and all later readers see the new value. It is also not a constant expression, so it cannot
     * be a case label in a switch; compare it with == instead.
     */
    public static int a = 2130771996;

    /**
     * 2130771997 - 0x7F010000 (2130771968) = 29 = 0x1D, one position above a. Subtracting the
     * holder's base from a value gives the position directly.
     */
    public static int b = 2130771997;

    /**
     * Lower halves are not contiguous: b is 0x1D but attr_c is 0x1F. No identifier can be
     * derived from its neighbour by adding one.
     */
    public static int attr_c = 2130771999;

    /**
     * 2130772000 - 2130771968 = 32 = 0x20, directly above attr_c at 0x1F. The four literals
     * therefore form two adjacent pairs, a with b and attr_c with attr_d, and a gap of one sits
     * between the pairs.
     */
    public static int attr_d = 2130772000;

    // Read by callers under these names; the values come from the generated R.
    public static int close_enter = R.anim.close_enter;

    /**
     * The four fields starting with close_enter are read from R.anim, not from an attribute table,
     * and their values are not shown here. Code that groups ids by value >>> 16 should not assume
     * they carry the 0x7F01 upper half that the literals above do.
     */
    public static int close_exit = R.anim.close_exit;

    /**
     * enter_anim and exit_anim are read from their own R.anim fields, separate from close_enter
     * and close_exit. Nothing here pairs an enter value with an exit value, so a caller that needs
     * both must choose the two fields itself.
     */
    public static int enter_anim = R.anim.enter_anim;

    /**
     * Last assignment in AttrIds. The holder counts as initialized only after this read of
     * R.anim.exit_anim completes, including for callers that only wanted the literal a.
     */
    public static int exit_anim = R.anim.exit_anim;

    /**
     * Private and never called, so AttrIds exists only for its static fields. Every holder below
     * ends with the same kind of private constructor.
     */
    private AttrIds() {
    }
  }

  /**
   * Holds one literal and one value from R.array. The literal's upper half, 0x7F03, differs from
   * the 0x7F01 used in AttrIds, so value >>> 16 separates the two holders' literals.
   */
  public static final class ArrayIds {
    /**
     * 2130903041 - 0x7F000000 (2130706432) = 196609 = 3 × 65536 + 1. That gives 0x7F030001: upper
     * half 0x7F03, lower half 1 rather than 0.
     */
    public static int array_a = 2130903041;

    // Read by callers under these names; the values come from the generated R.
    public static int category_backgrounds = R.array.category_backgrounds;

    /**
     * ArrayIds reads R.array.category_backgrounds while it initializes. The first access even to
     * array_a therefore runs that read before the value is returned.
     */
    private ArrayIds() {
    }
  }

  /**
   * All fourteen fields are literals with upper half 0x7F06, whose base is 2131099648. Their
   * values rise strictly from color_a to color_n (33, 34, 35, 54, 55, 120, 121, 122, 125, 126,
   * 792, 799, 808, 809 above the base), so sorting by value keeps the letter order. The gaps,
   * however, make letter distance useless for arithmetic.
   */
  public static final class ColorIds {
    public static int color_a = 2131099681;

    public static int color_b = 2131099682;

    public static int color_c = 2131099683;

    /**
     * color_d is 2131099702 - 2131099648 = 54 = 0x36, while color_c is 0x23. Adding 3 to color_a
     * reaches 0x24, which is none of these fields.
     */
    public static int color_d = 2131099702;

    public static int color_e = 2131099703;

    /**
     * color_f is 0x78 (120), a second jump, from color_e at 0x37. color_f, color_g and color_h
     * then run contiguously up to 0x7A.
     */
    public static int color_f = 2131099768;

    public static int color_g = 2131099769;

    public static int color_h = 2131099770;

    public static int color_i = 2131099773;

    public static int color_j = 2131099774;

    /**
     * color_k is 0x318 (792), far above color_j at 0x7E. The last four positions, 0x318, 0x31F,
     * 0x328 and 0x329, still rise, and color_m and color_n are the only adjacent pair among them.
     */
    public static int color_k = 2131100440;

    public static int color_l = 2131100447;

    public static int color_m = 2131100456;

    public static int color_n = 2131100457;

    private ColorIds() {
    }
  }

  /**
   * Literals here have upper half 0x7F08, base 2131230720; the named icons further down come from
   * R.drawable. By value the literal names run a to z, then A to Z, then a0 to z0, A0 to Z0, a1 to
   * z1 and finally A1 to F1, checked over every field. For example, drawable_z is 0x103 and
   * drawable_A is 0x104, and drawable_Z is 0x128 and drawable_a0 is 0x129.
   */
  public static final class DrawableIds {
    public static int drawable_A = 2131230980;

    /**
     * drawable_A0 is 2131231052 - 2131230720 = 332 = 0x14C, one above drawable_z0 at 0x14B. The
     * suffix-0 series runs lower-case before upper-case, the same order as the unsuffixed series.
     */
    public static int drawable_A0 = 2131231052;

    public static int drawable_A1 = 2131231179;

    public static int drawable_B = 2131230981;

    public static int drawable_B0 = 2131231054;

    public static int drawable_B1 = 2131231182;

    public static int drawable_C = 2131230984;

    public static int drawable_C0 = 2131231055;

    public static int drawable_C1 = 2131231183;

    public static int drawable_D = 2131230985;

    public static int drawable_D0 = 2131231056;

    public static int drawable_D1 = 2131231184;

    public static int drawable_E = 2131230986;

    public static int drawable_E0 = 2131231057;

    public static int drawable_E1 = 2131231185;

    public static int drawable_F = 2131230987;

    public static int drawable_F0 = 2131231058;

    public static int drawable_F1 = 2131231186;

    public static int drawable_G = 2131230988;

    public static int drawable_G0 = 2131231059;

    public static int drawable_H = 2131230989;

    public static int drawable_H0 = 2131231060;

    public static int drawable_I = 2131230990;

    public static int drawable_I0 = 2131231061;

    public static int drawable_J = 2131230992;

    public static int drawable_J0 = 2131231062;

    public static int drawable_K = 2131230993;

    public static int drawable_K0 = 2131231064;

    public static int drawable_L = 2131230994;

    public static int drawable_L0 = 2131231086;

    public static int drawable_M = 2131230995;

    public static int drawable_M0 = 2131231087;

    public static int drawable_N = 2131230996;

    public static int drawable_N0 = 2131231125;

    public static int drawable_O = 2131230997;

    public static int drawable_O0 = 2131231126;

    public static int drawable_P = 2131231004;

    public static int drawable_P0 = 2131231127;

    public static int drawable_Q = 2131231005;

    public static int drawable_Q0 = 2131231128;

    public static int drawable_R = 2131231006;

    public static int drawable_R0 = 2131231130;

    public static int drawable_S = 2131231007;

    public static int drawable_S0 = 2131231131;

    public static int drawable_T = 2131231008;

    public static int drawable_T0 = 2131231145;

    public static int drawable_U = 2131231011;

    public static int drawable_U0 = 2131231146;

    public static int drawable_V = 2131231012;

    /**
     * Named V0, without the drawable_ prefix, yet it is an ordinary drawable literal. At 0x1AB
     * (427) it sits between drawable_U0 at 0x1AA and W0 at 0x1AC, so callers must write
     * DrawableIds.V0.
     */
    public static int V0 = 2131231147;

    public static int drawable_W = 2131231013;

    /**
     * W0 also lacks the prefix. At 0x1AC (428) it is followed by drawable_X0 at 0x1AD, which keeps
     * the uninterrupted run from drawable_T0 (0x1A9) to drawable_Z0 (0x1AF).
     */
    public static int W0 = 2131231148;

    public static int drawable_X = 2131231014;

    public static int drawable_X0 = 2131231149;

    public static int drawable_Y = 2131231015;

    public static int drawable_Y0 = 2131231150;

    public static int drawable_Z = 2131231016;

    public static int drawable_Z0 = 2131231151;

    /**
     * The lowest literal in DrawableIds: 2131230839 - 2131230720 = 119 = 0x77, so its full value
     * is 0x7F080077. drawable_b follows at 0x7A, not 0x78.
     */
    public static int drawable_a = 2131230839;

    /**
     * drawable_a0 is 0x129 (297), immediately after drawable_Z at 0x128, so the suffix-0 series
     * starts without a gap.
     */
    public static int drawable_a0 = 2131231017;

    /**
     * drawable_a1 is 0x1B0 (432), immediately after drawable_Z0 at 0x1AF. The boundary between
     * suffix series is contiguous here as well.
     */
    public static int drawable_a1 = 2131231152;

    public static int drawable_b = 2131230842;

    public static int drawable_b0 = 2131231018;

    public static int drawable_b1 = 2131231153;

    public static int drawable_c = 2131230843;

    public static int drawable_c0 = 2131231019;

    public static int drawable_c1 = 2131231154;

    public static int drawable_d = 2131230844;

    public static int drawable_d0 = 2131231020;

    public static int drawable_d1 = 2131231155;

    public static int drawable_e = 2131230845;

    public static int drawable_e0 = 2131231021;

    public static int drawable_e1 = 2131231156;

    public static int drawable_f = 2131230854;

    public static int drawable_f0 = 2131231022;

    public static int drawable_f1 = 2131231157;

    public static int drawable_g = 2131230855;

    public static int drawable_g0 = 2131231023;

    public static int drawable_g1 = 2131231158;

    public static int drawable_h = 2131230856;

    public static int drawable_h0 = 2131231024;

    public static int drawable_h1 = 2131231159;

    public static int drawable_i = 2131230857;

    public static int drawable_i0 = 2131231025;

    public static int drawable_i1 = 2131231160;

    public static int drawable_j = 2131230858;

    public static int drawable_j0 = 2131231026;

    public static int drawable_j1 = 2131231161;

    public static int drawable_k = 2131230859;

    public static int drawable_k0 = 2131231027;

    public static int drawable_k1 = 2131231162;

    public static int drawable_l = 2131230879;

    public static int drawable_l0 = 2131231028;

    public static int drawable_l1 = 2131231163;

    public static int drawable_m = 2131230885;

    public static int drawable_m0 = 2131231029;

    public static int drawable_m1 = 2131231164;

    public static int drawable_n = 2131230886;

    public static int drawable_n0 = 2131231031;

    public static int drawable_n1 = 2131231165;

    public static int drawable_o = 2131230887;

    public static int drawable_o0 = 2131231032;

    public static int drawable_o1 = 2131231166;

    public static int drawable_p = 2131230888;

    public static int drawable_p0 = 2131231033;

    public static int drawable_p1 = 2131231167;

    public static int drawable_q = 2131230889;

    public static int drawable_q0 = 2131231037;

    public static int drawable_q1 = 2131231168;

    public static int drawable_r = 2131230971;

    public static int drawable_r0 = 2131231038;

    public static int drawable_r1 = 2131231169;

    public static int drawable_s = 2131230972;

    public static int drawable_s0 = 2131231039;

    public static int drawable_s1 = 2131231170;

    public static int drawable_t = 2131230973;

    public static int drawable_t0 = 2131231040;

    public static int drawable_t1 = 2131231171;

    public static int drawable_u = 2131230974;

    public static int drawable_u0 = 2131231045;

    public static int drawable_u1 = 2131231172;

    public static int drawable_v = 2131230975;

    public static int drawable_v0 = 2131231047;

    public static int drawable_v1 = 2131231173;

    public static int drawable_w = 2131230976;

    public static int drawable_w0 = 2131231048;

    public static int drawable_w1 = 2131231174;

    public static int drawable_x = 2131230977;

    public static int drawable_x0 = 2131231049;

    public static int drawable_x1 = 2131231176;

    public static int drawable_y = 2131230978;

    public static int drawable_y0 = 2131231050;

    public static int drawable_y1 = 2131231177;

    public static int drawable_z = 2131230979;

    public static int drawable_z0 = 2131231051;

    /**
     * drawable_z1 is 0x1CA (458). drawable_A1 follows at 0x1CB, and the highest literal is
     * drawable_F1 at 0x1D2 (466). The A1 to F1 run skips 0x1CC and 0x1CD, between A1 and B1.
     */
    public static int drawable_z1 = 2131231178;

    // Read by callers under these names; the values come from the generated R.
    public static int bg_suggested = R.drawable.bg_suggested;

    public static int current_episode_background = R.drawable.current_episode_background;

    public static int default_avatar = R.drawable.default_avatar;

    /**
     * downloadDoneIcon and ic_download_done, like downloadIcon and ic_download, are separate
     * R.drawable fields. Nothing in this file ties their values together, so one can stand in for
     * the other only if R gives both the same value.
     */
    public static int downloadDoneIcon = R.drawable.downloadDoneIcon;

    public static int downloadIcon = R.drawable.downloadIcon;

    public static int finishBackground = R.drawable.finishBackground;

    public static int gridIcon = R.drawable.gridIcon;

    /**
     * ic_bookmark_filled and ic_bookmark_outline are two independent reads. A caller that toggles
     * between them picks the field itself, because no state here records which one is current.
     */
    public static int ic_bookmark_filled = R.drawable.ic_bookmark_filled;

    public static int ic_bookmark_outline = R.drawable.ic_bookmark_outline;

    public static int ic_clear = R.drawable.ic_clear;

    public static int ic_download = R.drawable.ic_download;

    public static int ic_download_done = R.drawable.ic_download_done;

    public static int ic_grid_mode = R.drawable.ic_grid_mode;

    public static int ic_list_mode = R.drawable.ic_list_mode;

    public static int ic_mic = R.drawable.ic_mic;

    public static int ic_play = R.drawable.ic_play;

    /**
     * ic_watchlist_add and ic_watchlist_added have look-alike twins further down, watchlistAddIcon
     * and watchlistAddedIcon. Each of the four reads its own R.drawable field.
     */
    public static int ic_watchlist_add = R.drawable.ic_watchlist_add;

    public static int ic_watchlist_added = R.drawable.ic_watchlist_added;

    public static int listIcon = R.drawable.listIcon;

    public static int nextBackground = R.drawable.nextBackground;

    /**
     * rotationLocked and rotationUnlocked are plain ints with no relation encoded here. Choosing
     * one from a lock flag is left to the caller.
     */
    public static int rotationLocked = R.drawable.rotationLocked;

    public static int rotationUnlocked = R.drawable.rotationUnlocked;

    public static int watchlistAddedIcon = R.drawable.watchlistAddedIcon;

    public static int watchlistAddIcon = R.drawable.watchlistAddIcon;

    private DrawableIds() {
    }
  }

  /**
   * Four literals with upper half 0x7F09. 2131296256 is exactly 0x7F090000, so dimen_a to dimen_d
   * have lower halves 0, 1, 2 and 3. This is the only holder here whose literals are fully
   * contiguous from position 0.
   */
  public static final class DimenIds {
    /**
     * dimen_a has lower half 0 but is not the int 0. Only the full value identifies the entry; its
     * lower half alone does not.
     */
    public static int dimen_a = 2131296256;

    public static int dimen_b = 2131296257;

    public static int dimen_c = 2131296258;

    public static int dimen_d = 2131296259;

    private DimenIds() {
    }
  }

  /**
   * Literals have upper half 0x7F0A, base 2131361792; the named view ids at the end come from
   * R.id. Suffixes here go up to 4. In every case shown, lower-case names sit below upper-case
   * names with the same suffix: view_z is 0x87 and view_A 0x88, view_Z is 0xC6 and view_a0 0xC7,
   * and view_z4 is 0x359 with view_A4 at 0x35C.
   */
  public static final class ViewIds {
    public static int view_A = 2131361928;

    /**
     * A0 lacks the view_ prefix, as do B1, B2, D2, G2, H0 and several lower-case fields below.
     * Each is still a 0x7F0A literal: A0 is 2131362061 - 2131361792 = 269 = 0x10D. StringIds also
     * declares an A0, so the holder name must be written.
     */
    public static int A0 = 2131362061;

    public static int view_A1 = 2131362219;

    public static int view_A2 = 2131362390;

    public static int view_A3 = 2131362525;

    public static int view_A4 = 2131362652;

    public static int view_B = 2131361929;

    public static int view_B0 = 2131362062;

    public static int B1 = 2131362220;

    public static int B2 = 2131362393;

    public static int view_B3 = 2131362526;

    public static int view_B4 = 2131362658;

    public static int view_C = 2131361930;

    public static int view_C0 = 2131362063;

    public static int view_C1 = 2131362222;

    public static int view_C2 = 2131362394;

    public static int view_C3 = 2131362527;

    public static int view_D = 2131361931;

    public static int view_D0 = 2131362064;

    public static int view_D1 = 2131362226;

    public static int D2 = 2131362396;

    public static int view_D3 = 2131362528;

    public static int view_E = 2131361932;

    public static int view_E0 = 2131362065;

    public static int view_E1 = 2131362227;

    public static int view_E2 = 2131362397;

    public static int view_E3 = 2131362529;

    public static int view_F = 2131361933;

    public static int view_F0 = 2131362066;

    public static int view_F1 = 2131362228;

    public static int view_F2 = 2131362398;

    public static int view_F3 = 2131362530;

    public static int view_G = 2131361934;

    public static int view_G0 = 2131362067;

    public static int view_G1 = 2131362229;

    public static int G2 = 2131362399;

    public static int view_G3 = 2131362531;

    public static int view_H = 2131361937;

    public static int H0 = 2131362068;

    public static int view_H1 = 2131362230;

    public static int view_H2 = 2131362400;

    public static int view_H3 = 2131362532;

    public static int view_I = 2131361940;

    public static int view_I0 = 2131362070;

    public static int view_I1 = 2131362231;

    public static int view_I2 = 2131362401;

    public static int view_I3 = 2131362533;

    public static int view_J = 2131361942;

    public static int view_J0 = 2131362071;

    public static int view_J1 = 2131362232;

    public static int view_J2 = 2131362404;

    public static int view_J3 = 2131362534;

    public static int view_K = 2131361943;

    public static int view_K0 = 2131362072;

    public static int K1 = 2131362235;

    public static int view_K2 = 2131362405;

    public static int view_K3 = 2131362536;

    public static int view_L = 2131361960;

    public static int view_L0 = 2131362078;

    public static int view_L1 = 2131362236;

    public static int view_L2 = 2131362407;

    public static int view_L3 = 2131362537;

    public static int view_M = 2131361966;

    public static int view_M0 = 2131362085;

    public static int M1 = 2131362237;

    public static int view_M2 = 2131362408;

    public static int view_M3 = 2131362538;

    public static int view_N = 2131361967;

    public static int view_N0 = 2131362086;

    public static int view_N1 = 2131362238;

    public static int view_N2 = 2131362409;

    public static int view_N3 = 2131362541;

    public static int view_O = 2131361969;

    public static int view_O0 = 2131362090;

    public static int view_O1 = 2131362239;

    public static int view_O2 = 2131362411;

    public static int O3 = 2131362558;

    public static int view_P = 2131361971;

    public static int view_P0 = 2131362104;

    public static int view_P1 = 2131362242;

    public static int view_P2 = 2131362412;

    public static int view_P3 = 2131362559;

    public static int view_Q = 2131361972;

    public static int view_Q0 = 2131362106;

    public static int view_Q1 = 2131362270;

    public static int view_Q2 = 2131362415;

    public static int view_Q3 = 2131362566;

    public static int view_R = 2131361976;

    public static int view_R0 = 2131362108;

    public static int R1 = 2131362271;

    public static int view_R2 = 2131362416;

    public static int view_R3 = 2131362567;

    public static int view_S = 2131361978;

    public static int view_S0 = 2131362111;

    public static int view_S1 = 2131362272;

    public static int view_S2 = 2131362419;

    public static int view_S3 = 2131362568;

    public static int T = 2131361981;

    public static int T0 = 2131362126;

    public static int view_T1 = 2131362274;

    public static int view_T2 = 2131362422;

    public static int view_T3 = 2131362569;

    public static int view_U = 2131361983;

    public static int U0 = 2131362128;

    public static int view_U1 = 2131362281;

    public static int view_U2 = 2131362423;

    public static int view_U3 = 2131362570;

    public static int view_V = 2131361986;

    public static int view_V0 = 2131362145;

    public static int view_V1 = 2131362282;

    public static int view_V2 = 2131362424;

    public static int view_V3 = 2131362571;

    public static int view_W = 2131361987;

    public static int view_W0 = 2131362146;

    public static int view_W1 = 2131362283;

    public static int view_W2 = 2131362425;

    public static int view_W3 = 2131362572;

    public static int view_X = 2131361988;

    public static int X0 = 2131362148;

    public static int view_X1 = 2131362284;

    public static int view_X2 = 2131362426;

    public static int view_X3 = 2131362573;

    public static int view_Y = 2131361989;

    public static int view_Y0 = 2131362151;

    public static int view_Y1 = 2131362310;

    public static int view_Y2 = 2131362427;

    public static int view_Y3 = 2131362584;

    public static int view_Z = 2131361990;

    public static int view_Z0 = 2131362152;

    public static int view_Z1 = 2131362311;

    public static int view_Z2 = 2131362428;

    public static int view_Z3 = 2131362585;

    /**
     * The lowest literal in ViewIds: 2131361806 - 2131361792 = 14 = 0x0E. view_b follows at 0x0F,
     * and view_c jumps to 0x32.
     */
    public static int view_a = 2131361806;

    public static int view_a0 = 2131361991;

    public static int view_a1 = 2131362153;

    public static int view_a2 = 2131362312;

    public static int view_a3 = 2131362429;

    public static int view_a4 = 2131362586;

    public static int view_b = 2131361807;

    public static int view_b0 = 2131362013;

    public static int view_b1 = 2131362154;

    public static int view_b2 = 2131362313;

    public static int b3 = 2131362432;

    public static int view_b4 = 2131362587;

    public static int view_c = 2131361842;

    public static int view_c0 = 2131362014;

    public static int view_c1 = 2131362155;

    public static int view_c2 = 2131362321;

    public static int view_c3 = 2131362433;

    public static int view_c4 = 2131362588;

    public static int view_d = 2131361867;

    public static int d0 = 2131362015;

    public static int view_d1 = 2131362156;

    public static int view_d2 = 2131362322;

    public static int view_d3 = 2131362443;

    public static int d4 = 2131362589;

    public static int view_e = 2131361879;

    public static int e0 = 2131362016;

    public static int e1 = 2131362160;

    public static int view_e2 = 2131362323;

    public static int view_e3 = 2131362444;

    public static int e4 = 2131362590;

    public static int view_f = 2131361880;

    public static int f0 = 2131362017;

    public static int f1 = 2131362161;

    public static int view_f2 = 2131362324;

    public static int view_f3 = 2131362445;

    public static int view_f4 = 2131362594;

    public static int view_g = 2131361883;

    public static int g0 = 2131362018;

    public static int view_g1 = 2131362165;

    public static int view_g2 = 2131362328;

    public static int view_g3 = 2131362446;

    public static int view_g4 = 2131362610;

    public static int view_h = 2131361885;

    public static int h0 = 2131362019;

    public static int view_h1 = 2131362170;

    public static int view_h2 = 2131362329;

    public static int view_h3 = 2131362451;

    public static int view_h4 = 2131362611;

    public static int view_i = 2131361886;

    public static int i0 = 2131362020;

    public static int view_i1 = 2131362174;

    public static int view_i2 = 2131362332;

    public static int view_i3 = 2131362452;

    public static int view_i4 = 2131362612;

    public static int view_j = 2131361887;

    public static int view_j0 = 2131362021;

    public static int view_j1 = 2131362175;

    public static int view_j2 = 2131362333;

    public static int view_j3 = 2131362454;

    public static int view_j4 = 2131362613;

    public static int view_k = 2131361888;

    public static int view_k0 = 2131362022;

    public static int view_k1 = 2131362180;

    public static int view_k2 = 2131362334;

    public static int k3 = 2131362460;

    public static int view_k4 = 2131362618;

    /**
     * The bare name l is declared both here (0x7F0A0068) and in LayoutIds (0x7F0D0027). With
     * static on-demand imports of both holders, an unqualified l compiles only if it is not used;
     * any use is ambiguous and fails to compile.
     */
    public static int l = 2131361896;

    public static int view_l0 = 2131362023;

    public static int view_l1 = 2131362181;

    public static int view_l2 = 2131362335;

    public static int l3 = 2131362462;

    public static int view_l4 = 2131362620;

    public static int view_m = 2131361897;

    public static int view_m0 = 2131362024;

    public static int view_m1 = 2131362182;

    public static int view_m2 = 2131362336;

    public static int m3 = 2131362471;

    public static int view_m4 = 2131362621;

    /**
     * n appears in three holders: ViewIds.n is 0x7F0A006A, LayoutIds.n 0x7F0D0029 and StringIds.n
     * 0x7F130028. The three differ in upper half, so passing the wrong holder's n yields an id of
     * another kind.
     */
    public static int n = 2131361898;

    public static int view_n0 = 2131362025;

    public static int view_n1 = 2131362183;

    public static int view_n2 = 2131362337;

    public static int n3 = 2131362472;

    public static int view_n4 = 2131362622;

    public static int view_o = 2131361899;

    public static int view_o0 = 2131362026;

    public static int view_o1 = 2131362184;

    public static int view_o2 = 2131362338;

    public static int o3 = 2131362473;

    public static int view_o4 = 2131362623;

    public static int view_p = 2131361900;

    public static int view_p0 = 2131362027;

    public static int view_p1 = 2131362185;

    public static int view_p2 = 2131362342;

    public static int p3 = 2131362474;

    public static int view_p4 = 2131362627;

    public static int view_q = 2131361901;

    public static int view_q0 = 2131362044;

    public static int view_q1 = 2131362193;

    public static int view_q2 = 2131362346;

    public static int q3 = 2131362475;

    public static int view_q4 = 2131362636;

    public static int view_r = 2131361902;

    public static int view_r0 = 2131362046;

    public static int view_r1 = 2131362194;

    public static int view_r2 = 2131362347;

    public static int view_r3 = 2131362479;

    public static int view_r4 = 2131362637;

    public static int s = 2131361903;

    public static int s0 = 2131362047;

    public static int view_s1 = 2131362195;

    public static int s2 = 2131362348;

    public static int view_s3 = 2131362480;

    public static int view_s4 = 2131362638;

    public static int view_t = 2131361905;

    public static int view_t0 = 2131362050;

    public static int view_t1 = 2131362196;

    public static int view_t2 = 2131362352;

    public static int view_t3 = 2131362481;

    public static int t4 = 2131362639;

    public static int u = 2131361909;

    public static int view_u0 = 2131362055;

    public static int view_u1 = 2131362197;

    public static int view_u2 = 2131362353;

    public static int view_u3 = 2131362482;

    public static int u4 = 2131362640;

    public static int view_v = 2131361912;

    public static int view_v0 = 2131362056;

    public static int view_v1 = 2131362201;

    public static int view_v2 = 2131362354;

    public static int view_v3 = 2131362483;

    public static int view_v4 = 2131362641;

    public static int view_w = 2131361923;

    public static int view_w0 = 2131362057;

    public static int view_w1 = 2131362210;

    public static int view_w2 = 2131362383;

    public static int view_w3 = 2131362486;

    public static int view_w4 = 2131362642;

    public static int x = 2131361924;

    public static int view_x0 = 2131362058;

    public static int view_x1 = 2131362211;

    public static int view_x2 = 2131362384;

    public static int x3 = 2131362491;

    public static int view_x4 = 2131362643;

    public static int view_y = 2131361925;

    public static int view_y0 = 2131362059;

    public static int view_y1 = 2131362212;

    public static int view_y2 = 2131362385;

    public static int y3 = 2131362514;

    public static int view_y4 = 2131362648;

    public static int view_z = 2131361927;

    public static int view_z0 = 2131362060;

    public static int view_z1 = 2131362218;

    public static int z2 = 2131362386;

    public static int view_z3 = 2131362524;

    /**
     * view_z4 is 0x359 (857), the last lower-case literal. view_A4 at 0x35C and view_B4 at 0x362
     * close the literal series, and 0x362 is the highest position used by literals here.
     */
    public static int view_z4 = 2131362649;

    // Read by callers under these names; the values come from the generated R.
    public static int abortButton = R.id.abortButton;

    /**
     * Initializing ViewIds runs every R.id read below, in order, after the literals. If one of
     * those reads throws, the JVM marks ViewIds as failed. The first access then ends in
     * ExceptionInInitializerError and every later access in NoClassDefFoundError, even for fields
     * with literal values.
     */
    public static int account_action = R.id.account_action;

    public static int action = R.id.action;

    public static int action_icon = R.id.action_icon;

    public static int ad_badge = R.id.ad_badge;

    public static int announcementText = R.id.announcementText;

    public static int appBar = R.id.appBar;

    public static int appearanceButton = R.id.appearanceButton;

    public static int avatar = R.id.avatar;

    public static int average_loading = R.id.average_loading;

    /**
     * back_button and backButton are two R.id fields. So are close_button and closeButton,
     * progress_bar and progressBar, recycler_view and recyclerView, swipe_refresh and
     * swipeRefresh, and the item_ and item pairs. This holder does not make either member of a
     * pair equal to the other, so which one matches a given view depends entirely on R.
     */
    public static int back_button = R.id.back_button;

    public static int backButton = R.id.backButton;

    public static int background = R.id.background;

    public static int backgroundLayout = R.id.backgroundLayout;

    public static int backLayout = R.id.backLayout;

    public static int banner_container = R.id.banner_container;

    public static int bannerContainer = R.id.bannerContainer;

    public static int bannerOverlay = R.id.bannerOverlay;

    public static int bannerSubtitle = R.id.bannerSubtitle;

    public static int bannerTitle = R.id.bannerTitle;

    public static int bottomNav = R.id.bottomNav;

    public static int button_cancel = R.id.button_cancel;

    public static int category_card = R.id.category_card;

    public static int category_list = R.id.category_list;

    public static int category_name = R.id.category_name;

    public static int close_button = R.id.close_button;

    public static int closeButton = R.id.closeButton;

    public static int closeEpisodesButton = R.id.closeEpisodesButton;

    public static int colorPreview = R.id.colorPreview;

    public static int confirm = R.id.confirm;

    public static int content_layout = R.id.content_layout;

    public static int contentLayout = R.id.contentLayout;

    public static int copy_email = R.id.copy_email;

    public static int cyanColorButton = R.id.cyanColorButton;

    public static int detailList = R.id.detailList;

    public static int details_list = R.id.details_list;

    public static int download_button = R.id.download_button;

    public static int download_icon = R.id.download_icon;

    public static int download_progress = R.id.download_progress;

    public static int downloadCard = R.id.downloadCard;

    public static int downloadProgress = R.id.downloadProgress;

    public static int downloads = R.id.downloads;

    public static int downloads_empty_view = R.id.downloads_empty_view;

    public static int downloadStatusIcon = R.id.downloadStatusIcon;

    public static int dropdownArrow = R.id.dropdownArrow;

    public static int email_text = R.id.email_text;

    public static int empty_view = R.id.empty_view;

    public static int episode = R.id.episode;

    public static int episode_card = R.id.episode_card;

    public static int episode_name = R.id.episode_name;

    public static int episode_number = R.id.episode_number;

    public static int episode_overlay = R.id.episode_overlay;

    public static int episode_poster = R.id.episode_poster;

    public static int episodeEmptyView = R.id.episodeEmptyView;

    public static int episodeErrorView = R.id.episodeErrorView;

    public static int episodeLabelContainer = R.id.episodeLabelContainer;

    public static int episodeList = R.id.episodeList;

    public static int episodeLoadingView = R.id.episodeLoadingView;

    public static int episodeNumberText = R.id.episodeNumberText;

    public static int episodeRetryButton = R.id.episodeRetryButton;

    public static int episodesButton = R.id.episodesButton;

    public static int episodeSection = R.id.episodeSection;

    public static int episodeSheet = R.id.episodeSheet;

    public static int exchange_rate_link = R.id.exchange_rate_link;

    public static int favorite_button = R.id.favorite_button;

    public static int favorite_icon = R.id.favorite_icon;

    public static int favorite_label = R.id.favorite_label;

    public static int fontBoldButton = R.id.fontBoldButton;

    public static int fontDefaultButton = R.id.fontDefaultButton;

    public static int fontItalicButton = R.id.fontItalicButton;

    public static int fragmentContainer = R.id.fragmentContainer;

    public static int genre = R.id.genre;

    public static int genreGrid = R.id.genreGrid;

    public static int genreLabel = R.id.genreLabel;

    public static int genreList = R.id.genreList;

    public static int genreRow = R.id.genreRow;

    public static int genreText = R.id.genreText;

    public static int genreTitle = R.id.genreTitle;

    public static int google_sign_in_button = R.id.google_sign_in_button;

    public static int greenColorButton = R.id.greenColorButton;

    public static int header = R.id.header;

    public static int header_icon = R.id.header_icon;

    public static int headerAction = R.id.headerAction;

    public static int headerSubtitle = R.id.headerSubtitle;

    public static int headerTitle = R.id.headerTitle;

    public static int helpButton = R.id.helpButton;

    public static int horizontalBanner = R.id.horizontalBanner;

    public static int info_button = R.id.info_button;

    public static int info_card = R.id.info_card;

    public static int info_card_content = R.id.info_card_content;

    public static int info_card_label = R.id.info_card_label;

    public static int item_container = R.id.item_container;

    public static int item_layout = R.id.item_layout;

    public static int item_name = R.id.item_name;

    public static int item_poster = R.id.item_poster;

    public static int item_root = R.id.item_root;

    public static int item_title = R.id.item_title;

    public static int item_type = R.id.item_type;

    public static int item_year = R.id.item_year;

    public static int itemLayout = R.id.itemLayout;

    /**
     * itemPoster and item_poster each appear both here and in LayoutIds. The ViewIds copies read
     * R.id and the LayoutIds copies read R.layout, so the same simple name yields ids of different
     * kinds depending on the holder written before it.
     */
    public static int itemPoster = R.id.itemPoster;

    public static int itemRoot = R.id.itemRoot;

    public static int itemTitle = R.id.itemTitle;

    public static int itemType = R.id.itemType;

    public static int itemYear = R.id.itemYear;

    public static int labelText = R.id.labelText;

    public static int languageName = R.id.languageName;

    public static int layout_toggle = R.id.layout_toggle;

    public static int layoutToggle = R.id.layoutToggle;

    public static int lifetime_button = R.id.lifetime_button;

    public static int lifetime_description = R.id.lifetime_description;

    public static int lifetime_payment_methods = R.id.lifetime_payment_methods;

    public static int loading_layout = R.id.loading_layout;

    public static int loadingAnimation = R.id.loadingAnimation;

    public static int loadingLayout = R.id.loadingLayout;

    public static int loadingTimeText = R.id.loadingTimeText;

    public static int login_button = R.id.login_button;

    public static int login_hint = R.id.login_hint;

    public static int magentaColorButton = R.id.magentaColorButton;

    public static int menu_container = R.id.menu_container;

    public static int menu_recycler = R.id.menu_recycler;

    public static int menuAccount = R.id.menuAccount;

    public static int menuSearch = R.id.menuSearch;

    public static int message = R.id.message;

    public static int messageText = R.id.messageText;

    public static int meta_list = R.id.meta_list;

    public static int mic_button = R.id.mic_button;

    public static int monthly_button = R.id.monthly_button;

    public static int monthly_payment_methods = R.id.monthly_payment_methods;

    public static int movieRecycler = R.id.movieRecycler;

    public static int navGenres = R.id.navGenres;

    public static int navHome = R.id.navHome;

    public static int navOffline = R.id.navOffline;

    public static int navPosters = R.id.navPosters;

    public static int negativeButton = R.id.negativeButton;

    public static int negativeButtonContainer = R.id.negativeButtonContainer;

    public static int neutralButton = R.id.neutralButton;

    public static int neutralButtonContainer = R.id.neutralButtonContainer;

    public static int nextButton = R.id.nextButton;

    public static int nextEpisodeButton = R.id.nextEpisodeButton;

    public static int no_network_view = R.id.no_network_view;

    public static int note = R.id.note;

    public static int one_time_button = R.id.one_time_button;

    public static int one_time_description = R.id.one_time_description;

    public static int one_time_payment_methods = R.id.one_time_payment_methods;

    public static int open = R.id.open;

    public static int payment_method_text = R.id.payment_method_text;

    public static int permission_allow = R.id.permission_allow;

    public static int permission_deny = R.id.permission_deny;

    public static int permission_message_text = R.id.permission_message_text;

    public static int permission_prompt = R.id.permission_prompt;

    public static int playCard = R.id.playCard;

    public static int playerText = R.id.playerText;

    public static int playerView = R.id.playerView;

    public static int playText = R.id.playText;

    public static int positiveButton = R.id.positiveButton;

    public static int positiveButtonContainer = R.id.positiveButtonContainer;

    public static int poster = R.id.poster;

    public static int poster_image = R.id.poster_image;

    public static int posterImage = R.id.posterImage;

    public static int premium_button = R.id.premium_button;

    public static int premium_subtitle = R.id.premium_subtitle;

    public static int premium_title = R.id.premium_title;

    public static int premiumAction = R.id.premiumAction;

    public static int premiumPrompt = R.id.premiumPrompt;

    public static int primaryGroup = R.id.primaryGroup;

    public static int primaryLabel = R.id.primaryLabel;

    /**
     * primaryOption0 to primaryOption4 are five independent R.id reads. Being non-final, they
     * cannot be case labels, so choosing among them by a view's id takes a chain of == comparisons
     * or a map built at run time.
     */
    public static int primaryOption0 = R.id.primaryOption0;

    public static int primaryOption1 = R.id.primaryOption1;

    public static int primaryOption2 = R.id.primaryOption2;

    public static int primaryOption3 = R.id.primaryOption3;

    public static int primaryOption4 = R.id.primaryOption4;

    /**
     * progress, progress_bar and progressBar are three separate reads of R.id. Passing one where
     * another is expected compiles without complaint, because all three are plain ints.
     */
    public static int progress = R.id.progress;

    public static int progress_bar = R.id.progress_bar;

    public static int progressBar = R.id.progressBar;

    public static int qr_button = R.id.qr_button;

    public static int qr_image = R.id.qr_image;

    public static int recycler_view = R.id.recycler_view;

    public static int recyclerView = R.id.recyclerView;

    public static int refreshView = R.id.refreshView;

    public static int remove = R.id.remove;

    public static int removeButton = R.id.removeButton;

    public static int results_list = R.id.results_list;

    public static int root = R.id.root;

    public static int root_layout = R.id.root_layout;

    public static int rotateButton = R.id.rotateButton;

    public static int rowList = R.id.rowList;

    public static int search_input = R.id.search_input;

    public static int season = R.id.season;

    public static int seasonName = R.id.seasonName;

    public static int seasonSelectorBar = R.id.seasonSelectorBar;

    public static int seasonSpinner = R.id.seasonSpinner;

    public static int seasonText = R.id.seasonText;

    public static int secondaryGroup = R.id.secondaryGroup;

    public static int secondaryLabel = R.id.secondaryLabel;

    public static int secondaryOption0 = R.id.secondaryOption0;

    public static int secondaryOption1 = R.id.secondaryOption1;

    public static int secondaryOption3 = R.id.secondaryOption3;

    public static int secondaryOption4 = R.id.secondaryOption4;

    public static int selectedCard = R.id.selectedCard;

    public static int selectedLabel = R.id.selectedLabel;

    public static int selectedSubtitleLayout = R.id.selectedSubtitleLayout;

    public static int shareButton = R.id.shareButton;

    public static int sheetOverlay = R.id.sheetOverlay;

    public static int sizeMinusButton = R.id.sizeMinusButton;

    public static int sizePlusButton = R.id.sizePlusButton;

    public static int sizeValue = R.id.sizeValue;

    public static int snackbarAnchor = R.id.snackbarAnchor;

    public static int source_container = R.id.source_container;

    public static int source_list = R.id.source_list;

    public static int status_icon = R.id.status_icon;

    public static int story = R.id.story;

    public static int story_full = R.id.story_full;

    public static int storyText = R.id.storyText;

    public static int storyTextSecondary = R.id.storyTextSecondary;

    public static int subFileName = R.id.subFileName;

    public static int subFormat = R.id.subFormat;

    public static int submitButton = R.id.submitButton;

    public static int subtitleButton = R.id.subtitleButton;

    public static int subtitleCount = R.id.subtitleCount;

    /**
     * subtitleItem here reads R.id.subtitleItem, while LayoutIds.subtitleItem reads
     * R.layout.subtitleItem. Both have the same type and name, so only the holder prefix tells
     * them apart at the call site.
     */
    public static int subtitleItem = R.id.subtitleItem;

    public static int subtitleLabel = R.id.subtitleLabel;

    public static int subtitleList = R.id.subtitleList;

    public static int subtitlePreview = R.id.subtitlePreview;

    public static int subtitleTitle = R.id.subtitleTitle;

    public static int suggestion_scroll = R.id.suggestion_scroll;

    public static int swipe_refresh = R.id.swipe_refresh;

    public static int swipeRefresh = R.id.swipeRefresh;

    public static int tagList = R.id.tagList;

    public static int tip_list = R.id.tip_list;

    public static int title = R.id.title;

    public static int title_text = R.id.title_text;

    public static int titleText = R.id.titleText;

    public static int toggleSwitch = R.id.toggleSwitch;

    public static int toolbar = R.id.toolbar;

    public static int touch_blocker = R.id.touch_blocker;

    public static int trailer_button = R.id.trailer_button;

    public static int trailerButton = R.id.trailerButton;

    public static int type = R.id.type;

    public static int type_text = R.id.type_text;

    public static int updateButton = R.id.updateButton;

    public static int updateMessage = R.id.updateMessage;

    public static int value = R.id.value;

    public static int valueText = R.id.valueText;

    public static int version_text = R.id.version_text;

    public static int verticalBanner = R.id.verticalBanner;

    public static int video_title = R.id.video_title;

    public static int viewAll = R.id.viewAll;

    public static int watch_progress = R.id.watch_progress;

    public static int watched_icon = R.id.watched_icon;

    public static int watchlist_button = R.id.watchlist_button;

    public static int watchlist_icon = R.id.watchlist_icon;

    public static int watchlistCard = R.id.watchlistCard;

    public static int watchlistContainer = R.id.watchlistContainer;

    public static int watchlistIcon = R.id.watchlistIcon;

    public static int watchlistList = R.id.watchlistList;

    public static int watchlistRefresh = R.id.watchlistRefresh;

    public static int website_link = R.id.website_link;

    public static int website_text = R.id.website_text;

    public static int whiteColorButton = R.id.whiteColorButton;

    public static int year = R.id.year;

    public static int year_text = R.id.year_text;

    /**
     * The last R.id read, so ViewIds is fully initialized only after this assignment completes.
     * The JVM runs static initialization once under a lock, so values set there are visible to
     * every thread that then reads ViewIds. Assignments made later to these non-final fields get
     * no such guarantee.
     */
    public static int yellowColorButton = R.id.yellowColorButton;

    private ViewIds() {
    }
  }

  /**
   * Literals here have upper half 0x7F0D, base 2131558400; the named layouts at the end come from
   * R.layout. layout_a sits at 0x1C and layout_z at 0x35, directly below layout_A at 0x36. The
   * usual lower-case-then-upper-case order holds for the suffix-0 series too.
   */
  public static final class LayoutIds {
    public static int layout_A = 2131558454;

    public static int layout_B = 2131558455;

    /**
     * layout_C is 0x4A (74), a gap of 19 after layout_B at 0x37. From layout_C to layout_N the
     * values are contiguous again, up to 0x55.
     */
    public static int layout_C = 2131558474;

    public static int layout_D = 2131558475;

    public static int layout_E = 2131558476;

    public static int layout_F = 2131558477;

    public static int layout_G = 2131558478;

    public static int layout_H = 2131558479;

    public static int layout_I = 2131558480;

    public static int layout_J = 2131558481;

    public static int layout_K = 2131558492;

    public static int layout_L = 2131558493;

    public static int layout_M = 2131558494;

    public static int layout_N = 2131558495;

    public static int layout_O = 2131558498;

    public static int layout_P = 2131558499;

    public static int layout_Q = 2131558500;

    public static int layout_R = 2131558501;

    public static int layout_S = 2131558502;

    public static int layout_T = 2131558503;

    public static int layout_U = 2131558504;

    public static int layout_V = 2131558505;

    /**
     * W and Z are layout literals with no layout_ prefix: W is 0x7F0D006A and Z is 0x7F0D006D.
     * They sit in the same run as layout_V (0x69) and layout_X (0x6B).
     */
    public static int W = 2131558506;

    public static int layout_X = 2131558507;

    public static int layout_Y = 2131558508;

    public static int Z = 2131558509;

    public static int layout_a = 2131558428;

    /**
     * a0 is 0x6E (110), immediately above Z at 0x6D, so the suffix-0 series follows the upper-case
     * series without a gap. It, too, carries no prefix.
     */
    public static int a0 = 2131558510;

    public static int layout_b = 2131558429;

    public static int layout_b0 = 2131558511;

    public static int layout_c = 2131558430;

    public static int layout_c0 = 2131558512;

    public static int layout_d = 2131558431;

    public static int layout_d0 = 2131558513;

    public static int layout_e = 2131558432;

    /**
     * Shares its name with ViewIds.e0, but the value here is 2131558514 - 2131558400 = 114, giving
     * 0x7F0D0072, against 0x7F0A00E0 there. Callers that import both holders must qualify every
     * use.
     */
    public static int e0 = 2131558514;

    public static int f = 2131558433;

    public static int layout_f0 = 2131558515;

    public static int g = 2131558434;

    public static int layout_g0 = 2131558516;

    public static int layout_h = 2131558435;

    public static int layout_h0 = 2131558517;

    public static int i = 2131558436;

    public static int layout_i0 = 2131558518;

    public static int layout_j = 2131558437;

    public static int layout_j0 = 2131558519;

    public static int layout_k = 2131558438;

    public static int layout_k0 = 2131558520;

    public static int l = 2131558439;

    public static int layout_l0 = 2131558521;

    public static int m = 2131558440;

    /**
     * layout_m0 is 0xBC (188), a jump of 67 from layout_l0 at 0x79 (121). layout_n0 at 0xBD is the
     * last and highest literal in LayoutIds.
     */
    public static int layout_m0 = 2131558588;

    /**
     * LayoutIds.n is 0x7F0D0029, one of three fields named n in this document; the others are in
     * ViewIds and StringIds. Its neighbours m (0x28) and o (0x2A) confirm its place in the
     * contiguous lower-case run.
     */
    public static int n = 2131558441;

    public static int layout_n0 = 2131558589;

    public static int o = 2131558442;

    public static int p = 2131558443;

    public static int layout_q = 2131558444;

    public static int layout_r = 2131558445;

    public static int layout_s = 2131558446;

    public static int layout_t = 2131558447;

    public static int layout_u = 2131558448;

    public static int layout_v = 2131558449;

    public static int layout_w = 2131558450;

    public static int layout_x = 2131558451;

    public static int layout_y = 2131558452;

    public static int layout_z = 2131558453;

    // Read by callers under these names; the values come from the generated R.
    public static int account_menu_item = R.layout.account_menu_item;

    public static int actionDialog = R.layout.actionDialog;

    public static int activity_account = R.layout.activity_account;

    public static int activity_barcode_scan = R.layout.activity_barcode_scan;

    public static int activity_get_started = R.layout.activity_get_started;

    public static int activity_imdb_info = R.layout.activity_imdb_info;

    public static int activity_premium = R.layout.activity_premium;

    public static int activity_search = R.layout.activity_search;

    public static int activityInfo = R.layout.activityInfo;

    public static int activitySubtitleDownload = R.layout.activitySubtitleDownload;

    public static int activityUpdate = R.layout.activityUpdate;

    public static int activityVideoPlayer = R.layout.activityVideoPlayer;

    public static int announcementDialog = R.layout.announcementDialog;

    public static int categoryScreen = R.layout.categoryScreen;

    public static int dialog_camera_permission = R.layout.dialog_camera_permission;

    public static int dialog_progress = R.layout.dialog_progress;

    public static int dialog_stream_loading = R.layout.dialog_stream_loading;

    public static int fragment_offline_videos = R.layout.fragment_offline_videos;

    public static int fragment_poster_grid = R.layout.fragment_poster_grid;

    public static int fragmentHome = R.layout.fragmentHome;

    public static int item_category = R.layout.item_category;

    public static int item_detail = R.layout.item_detail;

    public static int item_episode = R.layout.item_episode;

    public static int item_meta = R.layout.item_meta;

    public static int item_offline_video = R.layout.item_offline_video;

    public static int item_payment_method = R.layout.item_payment_method;

    public static int item_poster = R.layout.item_poster;

    public static int item_search_grid = R.layout.item_search_grid;

    public static int item_search_list = R.layout.item_search_list;

    public static int item_server_tv = R.layout.item_server_tv;

    public static int item_source = R.layout.item_source;

    public static int item_tip = R.layout.item_tip;

    /**
     * itemDetail and item_detail are distinct R.layout reads, as are itemPoster and item_poster.
     * This holder never reconciles the two spellings, so each caller inflates whichever field it
     * names.
     */
    public static int itemDetail = R.layout.itemDetail;

    public static int itemGenre = R.layout.itemGenre;

    public static int itemGenreRow = R.layout.itemGenreRow;

    public static int itemPoster = R.layout.itemPoster;

    public static int itemSeason = R.layout.itemSeason;

    public static int itemSeasonDropdown = R.layout.itemSeasonDropdown;

    public static int itemSelectedGenre = R.layout.itemSelectedGenre;

    public static int itemSubtitle = R.layout.itemSubtitle;

    public static int itemTag = R.layout.itemTag;

    public static int layoutExperience = R.layout.layoutExperience;

    public static int layoutGenrePicker = R.layout.layoutGenrePicker;

    public static int layoutGenres = R.layout.layoutGenres;

    public static int loadingDialog = R.layout.loadingDialog;

    public static int mainActivity = R.layout.mainActivity;

    public static int messageDialog = R.layout.messageDialog;

    public static int movieItem = R.layout.movieItem;

    public static int movieItemGrid = R.layout.movieItemGrid;

    /**
     * premium_sheet, premiumSheet and sheet_premium are three separate R.layout fields. Nothing
     * here marks one as preferred, and their values depend only on R.
     */
    public static int premium_sheet = R.layout.premium_sheet;

    public static int premiumSheet = R.layout.premiumSheet;

    public static int sheet_help = R.layout.sheet_help;

    public static int sheet_info = R.layout.sheet_info;

    public static int sheet_movie = R.layout.sheet_movie;

    public static int sheet_premium = R.layout.sheet_premium;

    public static int sheet_qr = R.layout.sheet_qr;

    public static int sheet_sources = R.layout.sheet_sources;

    public static int sheet_status = R.layout.sheet_status;

    public static int sheetContinueWatching = R.layout.sheetContinueWatching;

    /**
     * This subtitleItem is a layout id from R.layout. The field of the same name in ViewIds is a
     * view id, so the two are not interchangeable even if the ints happened to match.
     */
    public static int subtitleItem = R.layout.subtitleItem;

    public static int subtitleMenu = R.layout.subtitleMenu;

    public static int subtitleStyleMenu = R.layout.subtitleStyleMenu;

    public static int view_no_internet = R.layout.view_no_internet;

    public static int webLoadingSheet = R.layout.webLoadingSheet;

    private LayoutIds() {
    }
  }

  /**
   * Two literals, 0x7F0F0000 and 0x7F0F0001. 2131689472 is exactly 15 × 65536 above 0x7F000000, so
   * mipmap_a has lower half 0.
   */
  public static final class MipmapIds {
    public static int mipmap_a = 2131689472;

    public static int mipmap_b = 2131689473;

    private MipmapIds() {
    }
  }

  /**
   * menu_a and menu_b are 0x7F100000 and 0x7F100001, since 2131755008 is 16 × 65536 above
   * 0x7F000000. mainMenu is read from R.menu when MenuIds initializes, after both literals are
   * set.
   */
  public static final class MenuIds {
    public static int menu_a = 2131755008;

    public static int menu_b = 2131755009;

    // Read by callers under these names; the values come from the generated R.
    public static int mainMenu = R.menu.mainMenu;

    private MenuIds() {
    }
  }

  /**
   * Single literal, 0x7F120001: 2131886081 - 0x7F000000 = 1179649 = 18 × 65536 + 1.
   */
  public static final class RawIds {
    public static int raw_a = 2131886081;

    private RawIds() {
    }
  }

  /**
   * Literals here have upper half 0x7F13, base 2131951616; the named strings at the end come from
   * R.string. string_a is the base itself, lower half 0. string_z is 0x48 and string_A 0x49, and
   * string_z0 at 0x91 sits directly below A0 at 0x92. Suffixes run up to 4.
   */
  public static final class StringIds {
    public static int string_A = 2131951689;

    /**
     * StringIds.A0 is 0x7F130092, while ViewIds.A0 is 0x7F0A010D. Passing the string id where a
     * view id is expected compiles, because both are plain int fields.
     */
    public static int A0 = 2131951762;

    public static int string_A1 = 2131951891;

    public static int string_A2 = 2131952053;

    public static int A3 = 2131952111;

    public static int string_A4 = 2131952164;

    public static int string_B = 2131951690;

    public static int string_B0 = 2131951763;

    public static int string_B1 = 2131951892;

    public static int string_B2 = 2131952054;

    public static int B3 = 2131952112;

    public static int string_B4 = 2131952165;

    public static int string_C = 2131951691;

    public static int string_C0 = 2131951764;

    public static int string_C1 = 2131951893;

    public static int string_C2 = 2131952055;

    public static int C3 = 2131952113;

    public static int string_C4 = 2131952166;

    public static int string_D = 2131951692;

    public static int string_D0 = 2131951765;

    public static int string_D1 = 2131951932;

    public static int string_D2 = 2131952056;

    public static int D3 = 2131952114;

    public static int string_D4 = 2131952167;

    public static int string_E = 2131951693;

    public static int E0 = 2131951766;

    public static int string_E1 = 2131951933;

    public static int string_E2 = 2131952057;

    public static int string_E3 = 2131952115;

    public static int string_E4 = 2131952168;

    public static int string_F = 2131951694;

    public static int F0 = 2131951767;

    public static int string_F1 = 2131951934;

    public static int string_F2 = 2131952058;

    public static int string_F3 = 2131952116;

    public static int string_F4 = 2131952169;

    public static int string_G = 2131951695;

    public static int string_G0 = 2131951768;

    public static int string_G1 = 2131951935;

    public static int string_G2 = 2131952059;

    public static int string_G3 = 2131952118;

    public static int string_G4 = 2131952170;

    public static int string_H = 2131951697;

    public static int string_H0 = 2131951769;

    public static int string_H1 = 2131951936;

    public static int string_H2 = 2131952060;

    public static int string_H3 = 2131952119;

    public static int string_H4 = 2131952171;

    public static int string_I = 2131951716;

    public static int string_I0 = 2131951770;

    public static int string_I1 = 2131951937;

    public static int string_I2 = 2131952061;

    public static int string_I3 = 2131952120;

    public static int string_J = 2131951717;

    public static int string_J0 = 2131951771;

    public static int string_J1 = 2131952000;

    public static int string_J2 = 2131952062;

    public static int string_J3 = 2131952121;

    public static int string_K = 2131951718;

    public static int string_K0 = 2131951772;

    public static int string_K1 = 2131952001;

    public static int string_K2 = 2131952063;

    public static int string_K3 = 2131952122;

    public static int string_L = 2131951719;

    public static int string_L0 = 2131951773;

    public static int string_L1 = 2131952002;

    public static int L2 = 2131952064;

    public static int string_L3 = 2131952123;

    public static int string_M = 2131951720;

    public static int string_M0 = 2131951775;

    public static int string_M1 = 2131952003;

    public static int string_M2 = 2131952065;

    public static int string_M3 = 2131952124;

    public static int string_N = 2131951722;

    public static int string_N0 = 2131951776;

    public static int N1 = 2131952004;

    public static int string_N2 = 2131952066;

    public static int string_N3 = 2131952125;

    public static int string_O = 2131951723;

    public static int string_O0 = 2131951777;

    public static int string_O1 = 2131952005;

    public static int string_O2 = 2131952067;

    public static int string_O3 = 2131952126;

    public static int string_P = 2131951724;

    public static int string_P0 = 2131951779;

    public static int string_P1 = 2131952006;

    public static int string_P2 = 2131952068;

    public static int string_P3 = 2131952127;

    public static int string_Q = 2131951725;

    public static int string_Q0 = 2131951780;

    public static int string_Q1 = 2131952007;

    public static int string_Q2 = 2131952069;

    public static int string_Q3 = 2131952128;

    public static int string_R = 2131951726;

    public static int string_R0 = 2131951781;

    public static int string_R1 = 2131952008;

    public static int string_R2 = 2131952070;

    public static int string_R3 = 2131952129;

    public static int string_S = 2131951728;

    public static int string_S0 = 2131951782;

    public static int S1 = 2131952009;

    public static int string_S2 = 2131952071;

    public static int string_S3 = 2131952130;

    public static int string_T = 2131951729;

    public static int string_T0 = 2131951783;

    public static int string_T1 = 2131952010;

    public static int string_T2 = 2131952072;

    public static int string_T3 = 2131952131;

    public static int string_U = 2131951730;

    public static int string_U0 = 2131951784;

    public static int string_U1 = 2131952011;

    public static int string_U2 = 2131952073;

    public static int string_U3 = 2131952132;

    public static int string_V = 2131951731;

    public static int string_V0 = 2131951837;

    public static int string_V1 = 2131952012;

    public static int string_V2 = 2131952074;

    public static int string_V3 = 2131952133;

    public static int string_W = 2131951732;

    public static int string_W0 = 2131951838;

    public static int string_W1 = 2131952013;

    public static int string_W2 = 2131952075;

    public static int string_W3 = 2131952134;

    public static int string_X = 2131951733;

    public static int string_X0 = 2131951842;

    public static int string_X1 = 2131952014;

    public static int string_X2 = 2131952076;

    public static int string_X3 = 2131952135;

    public static int string_Y = 2131951734;

    public static int string_Y0 = 2131951846;

    public static int string_Y1 = 2131952015;

    public static int string_Y2 = 2131952077;

    public static int string_Y3 = 2131952136;

    public static int string_Z = 2131951735;

    public static int string_Z0 = 2131951848;

    public static int string_Z1 = 2131952017;

    public static int string_Z2 = 2131952078;

    public static int string_Z3 = 2131952137;

    /**
     * Lowest literal in StringIds and equal to the base, 0x7F130000. string_b to string_g follow
     * contiguously at 1 to 6.
     */
    public static int string_a = 2131951616;

    public static int string_a0 = 2131951736;

    public static int string_a1 = 2131951849;

    public static int string_a2 = 2131952019;

    public static int string_a3 = 2131952079;

    public static int string_a4 = 2131952138;

    public static int string_b = 2131951617;

    public static int b0 = 2131951737;

    public static int string_b1 = 2131951850;

    public static int string_b2 = 2131952020;

    public static int string_b3 = 2131952080;

    public static int string_b4 = 2131952139;

    public static int string_c = 2131951618;

    public static int c0 = 2131951738;

    public static int string_c1 = 2131951851;

    public static int string_c2 = 2131952021;

    public static int string_c3 = 2131952081;

    public static int string_c4 = 2131952140;

    public static int string_d = 2131951619;

    public static int string_d0 = 2131951739;

    public static int string_d1 = 2131951852;

    public static int string_d2 = 2131952022;

    public static int string_d3 = 2131952082;

    public static int string_d4 = 2131952141;

    public static int string_e = 2131951620;

    public static int string_e0 = 2131951740;

    public static int string_e1 = 2131951853;

    public static int string_e2 = 2131952023;

    public static int string_e3 = 2131952083;

    public static int string_e4 = 2131952142;

    public static int string_f = 2131951621;

    public static int string_f0 = 2131951741;

    public static int string_f1 = 2131951854;

    public static int string_f2 = 2131952024;

    public static int string_f3 = 2131952084;

    public static int string_f4 = 2131952143;

    public static int string_g = 2131951622;

    public static int string_g0 = 2131951742;

    public static int string_g1 = 2131951855;

    public static int g2 = 2131952025;

    public static int string_g3 = 2131952085;

    public static int string_g4 = 2131952144;

    /**
     * string_h jumps to 0x22 (2131951650 - 2131951616 = 34), so the lower-case run has a gap of 27
     * positions after string_g at 6.
     */
    public static int string_h = 2131951650;

    public static int string_h0 = 2131951743;

    public static int string_h1 = 2131951856;

    public static int string_h2 = 2131952026;

    public static int string_h3 = 2131952086;

    public static int string_h4 = 2131952145;

    public static int string_i = 2131951651;

    public static int string_i0 = 2131951744;

    public static int string_i1 = 2131951857;

    public static int string_i2 = 2131952027;

    public static int string_i3 = 2131952087;

    public static int string_i4 = 2131952146;

    public static int string_j = 2131951652;

    public static int string_j0 = 2131951745;

    public static int string_j1 = 2131951858;

    public static int string_j2 = 2131952028;

    public static int string_j3 = 2131952088;

    public static int string_j4 = 2131952147;

    public static int string_k = 2131951653;

    public static int string_k0 = 2131951746;

    public static int string_k1 = 2131951860;

    public static int string_k2 = 2131952029;

    public static int string_k3 = 2131952089;

    public static int string_k4 = 2131952148;

    public static int string_l = 2131951654;

    public static int string_l0 = 2131951747;

    public static int string_l1 = 2131951861;

    public static int string_l2 = 2131952030;

    public static int string_l3 = 2131952090;

    public static int string_l4 = 2131952149;

    public static int string_m = 2131951655;

    public static int string_m0 = 2131951748;

    public static int string_m1 = 2131951862;

    public static int string_m2 = 2131952036;

    public static int string_m3 = 2131952091;

    public static int string_m4 = 2131952150;

    /**
     * StringIds.n is 0x7F130028 (40 above the base) and, unlike its neighbours, carries no string_
     * prefix. It is the third field named n in this document.
     */
    public static int n = 2131951656;

    public static int string_n0 = 2131951749;

    public static int string_n1 = 2131951863;

    public static int string_n2 = 2131952037;

    public static int string_n3 = 2131952093;

    public static int string_n4 = 2131952151;

    public static int o = 2131951657;

    public static int string_o0 = 2131951750;

    public static int string_o1 = 2131951865;

    public static int string_o2 = 2131952038;

    public static int string_o3 = 2131952097;

    public static int string_o4 = 2131952152;

    public static int string_p = 2131951658;

    public static int string_p0 = 2131951751;

    public static int string_p1 = 2131951866;

    public static int string_p2 = 2131952039;

    public static int p3 = 2131952098;

    public static int string_p4 = 2131952153;

    public static int string_q = 2131951659;

    public static int q0 = 2131951752;

    public static int string_q1 = 2131951867;

    public static int string_q2 = 2131952043;

    public static int string_q3 = 2131952099;

    public static int string_q4 = 2131952154;

    public static int string_r = 2131951662;

    public static int r0 = 2131951753;

    public static int string_r1 = 2131951868;

    public static int string_r2 = 2131952044;

    public static int string_r3 = 2131952100;

    public static int string_r4 = 2131952155;

    public static int string_s = 2131951663;

    public static int s0 = 2131951754;

    public static int string_s1 = 2131951869;

    public static int string_s2 = 2131952045;

    public static int s3 = 2131952101;

    public static int string_s4 = 2131952156;

    public static int string_t = 2131951666;

    public static int t0 = 2131951755;

    public static int string_t1 = 2131951870;

    public static int string_t2 = 2131952046;

    public static int string_t3 = 2131952102;

    public static int string_t4 = 2131952157;

    public static int string_u = 2131951667;

    public static int string_u0 = 2131951756;

    public static int string_u1 = 2131951871;

    public static int string_u2 = 2131952047;

    public static int string_u3 = 2131952105;

    public static int string_u4 = 2131952158;

    public static int string_v = 2131951668;

    public static int string_v0 = 2131951757;

    public static int v1 = 2131951872;

    public static int string_v2 = 2131952048;

    public static int string_v3 = 2131952106;

    public static int string_v4 = 2131952159;

    public static int string_w = 2131951669;

    public static int string_w0 = 2131951758;

    public static int string_w1 = 2131951883;

    public static int string_w2 = 2131952049;

    public static int w3 = 2131952107;

    public static int string_w4 = 2131952160;

    public static int string_x = 2131951670;

    public static int string_x0 = 2131951759;

    public static int string_x1 = 2131951884;

    public static int string_x2 = 2131952050;

    public static int x3 = 2131952108;

    public static int string_x4 = 2131952161;

    public static int string_y = 2131951684;

    public static int string_y0 = 2131951760;

    public static int string_y1 = 2131951885;

    public static int string_y2 = 2131952051;

    public static int y3 = 2131952109;

    public static int string_y4 = 2131952162;

    public static int string_z = 2131951688;

    public static int string_z0 = 2131951761;

    public static int string_z1 = 2131951890;

    public static int string_z2 = 2131952052;

    public static int z3 = 2131952110;

    /**
     * string_z4 is 0x223 (547), directly below string_A4 at 0x224, the same lower-then-upper order
     * as the other series. The highest literal in StringIds is string_H4, at 0x22B.
     */
    public static int string_z4 = 2131952163;

    // Read by callers under these names; the values come from the generated R.
    public static int requestTimeout = R.string.requestTimeout;

    /**
     * ad_failed, adFailed and adError are three separate R.string reads. Nothing here links them,
     * so which text a caller shows depends on which field it names.
     */
    public static int ad_failed = R.string.ad_failed;

    public static int add_to_watchlist_failed = R.string.add_to_watchlist_failed;

    public static int added_to_watchlist = R.string.added_to_watchlist;

    public static int addFailedMessage = R.string.addFailedMessage;

    public static int adError = R.string.adError;

    public static int adFailed = R.string.adFailed;

    public static int allow = R.string.allow;

    public static int allowButton = R.string.allowButton;

    /**
     * api_base_url, api_host, apiBaseUrl and baseUrl are four independent string resource ids.
     * This holder stores only ids, so their text is obtained and checked by whatever code resolves
     * them.
     */
    public static int api_base_url = R.string.api_base_url;

    public static int api_host = R.string.api_host;

    public static int apiBaseUrl = R.string.apiBaseUrl;

    public static int baseUrl = R.string.baseUrl;

    public static int camera_permission_denied = R.string.camera_permission_denied;

    public static int cancel = R.string.cancel;

    public static int cancelButton = R.string.cancelButton;

    public static int check_update = R.string.check_update;

    public static int close = R.string.close;

    public static int copied = R.string.copied;

    public static int copyLink = R.string.copyLink;

    public static int default_user_agent = R.string.default_user_agent;

    public static int defaultUserAgent = R.string.defaultUserAgent;

    public static int deny = R.string.deny;

    public static int downloadComplete = R.string.downloadComplete;

    public static int downloadFailed = R.string.downloadFailed;

    public static int downloadPlural = R.string.downloadPlural;

    public static int downloadPrepareFailed = R.string.downloadPrepareFailed;

    public static int downloadProgress = R.string.downloadProgress;

    public static int downloadSingular = R.string.downloadSingular;

    public static int downloadStarting = R.string.downloadStarting;

    public static int downloadSuccessful = R.string.downloadSuccessful;

    public static int episodeLabel = R.string.episodeLabel;

    public static int errorButton = R.string.errorButton;

    public static int errorMessage = R.string.errorMessage;

    public static int errorTitle = R.string.errorTitle;

    public static int exit = R.string.exit;

    public static int exitButtonText = R.string.exitButtonText;

    public static int experience = R.string.experience;

    public static int flavor = R.string.flavor;

    public static int genresSaved = R.string.genresSaved;

    public static int get_vpn = R.string.get_vpn;

    public static int go_to_play_store = R.string.go_to_play_store;

    public static int help_home_title = R.string.help_home_title;

    public static int help_info_title = R.string.help_info_title;

    public static int help_search_title = R.string.help_search_title;

    public static int lifetime_purchase_url = R.string.lifetime_purchase_url;

    public static int linkCopied = R.string.linkCopied;

    public static int load_error_message = R.string.load_error_message;

    public static int load_error_title = R.string.load_error_title;

    public static int load_failed = R.string.load_failed;

    public static int loadError = R.string.loadError;

    public static int loadErrorMessage = R.string.loadErrorMessage;

    public static int loadErrorTitle = R.string.loadErrorTitle;

    public static int local_lifetime_description = R.string.local_lifetime_description;

    public static int local_one_time_description = R.string.local_one_time_description;

    public static int local_purchase_url = R.string.local_purchase_url;

    public static int login_hint = R.string.login_hint;

    public static int login_required_message = R.string.login_required_message;

    public static int maxGenresReached = R.string.maxGenresReached;

    public static int monthly_purchase_url = R.string.monthly_purchase_url;

    public static int no_connection = R.string.no_connection;

    public static int no_info_found = R.string.no_info_found;

    public static int no_internet = R.string.no_internet;

    public static int no_results_message = R.string.no_results_message;

    public static int no_results_title = R.string.no_results_title;

    public static int noConnection = R.string.noConnection;

    public static int noConnectionMessage = R.string.noConnectionMessage;

    public static int noDetails = R.string.noDetails;

    public static int noSeasons = R.string.noSeasons;

    public static int not_available = R.string.not_available;

    public static int notification_permission_message = R.string.notification_permission_message;

    public static int notifications = R.string.notifications;

    public static int offlineMessage = R.string.offlineMessage;

    public static int okButton = R.string.okButton;

    public static int one_time_purchase_url = R.string.one_time_purchase_url;

    public static int online_support = R.string.online_support;

    public static int open_settings = R.string.open_settings;

    public static int opening_video = R.string.opening_video;

    public static int permission_denied_dialog_message = R.string.permission_denied_dialog_message;

    public static int permission_denied_message = R.string.permission_denied_message;

    public static int permission_denied_title = R.string.permission_denied_title;

    public static int permission_granted = R.string.permission_granted;

    public static int permission_message = R.string.permission_message;

    public static int permission_title = R.string.permission_title;

    public static int permissionDenied = R.string.permissionDenied;

    public static int permissionGranted = R.string.permissionGranted;

    public static int permissionMessage = R.string.permissionMessage;

    public static int permissionTitle = R.string.permissionTitle;

    public static int playbackErrorMessage = R.string.playbackErrorMessage;

    public static int playbackErrorTitle = R.string.playbackErrorTitle;

    public static int preferred_genres = R.string.preferred_genres;

    public static int premium_active = R.string.premium_active;

    public static int premium_active_summary = R.string.premium_active_summary;

    /**
     * primaryOption0Text to primaryOption4Text match ViewIds.primaryOption0 to primaryOption4 by
     * name only. Nothing here maps a view id to its text id, so that pairing must be written out
     * by the caller.
     */
    public static int primaryOption0Text = R.string.primaryOption0Text;

    public static int primaryOption1Text = R.string.primaryOption1Text;

    public static int primaryOption2Text = R.string.primaryOption2Text;

    public static int primaryOption3Text = R.string.primaryOption3Text;

    public static int primaryOption4Text = R.string.primaryOption4Text;

    public static int progressLabel = R.string.progressLabel;

    public static int purchase_redirect_message = R.string.purchase_redirect_message;

    public static int remove = R.string.remove;

    public static int remove_from_watchlist_failed = R.string.remove_from_watchlist_failed;

    public static int removeCancel = R.string.removeCancel;

    public static int removeConfirm = R.string.removeConfirm;

    public static int removed_from_watchlist = R.string.removed_from_watchlist;

    public static int removeDownloadMessage = R.string.removeDownloadMessage;

    public static int removeDownloadTitle = R.string.removeDownloadTitle;

    public static int removeMessage = R.string.removeMessage;

    public static int removeTitle = R.string.removeTitle;

    /**
     * request_timeout here and requestTimeout, the first R field read in this holder, are separate
     * reads of R.string. Neither is derived from the other.
     */
    public static int request_timeout = R.string.request_timeout;

    public static int resumeLabel = R.string.resumeLabel;

    public static int retry = R.string.retry;

    public static int rewarded_ad_notice = R.string.rewarded_ad_notice;

    public static int rewarded_placement_id = R.string.rewarded_placement_id;

    public static int interstitial_placement_id = R.string.interstitial_placement_id;

    public static int banner_placement_id = R.string.banner_placement_id;

    public static int search_failed_message = R.string.search_failed_message;

    public static int search_failed_title = R.string.search_failed_title;

    public static int seasonLabel = R.string.seasonLabel;

    public static int seasonLoadFailed = R.string.seasonLoadFailed;

    public static int secondaryOption0Text = R.string.secondaryOption0Text;

    public static int secondaryOption1Text = R.string.secondaryOption1Text;

    public static int secondaryOption3Text = R.string.secondaryOption3Text;

    public static int secondaryOption4Text = R.string.secondaryOption4Text;

    public static int sheet_closed = R.string.sheet_closed;

    public static int sign_in = R.string.sign_in;

    public static int sign_in_failed = R.string.sign_in_failed;

    public static int slowLoadingHint = R.string.slowLoadingHint;

    public static int source_alert_dismiss = R.string.source_alert_dismiss;

    public static int source_alert_message = R.string.source_alert_message;

    public static int source_alert_play_store = R.string.source_alert_play_store;

    public static int source_alert_title = R.string.source_alert_title;

    public static int sources_load_failed = R.string.sources_load_failed;

    public static int speech_prompt = R.string.speech_prompt;

    public static int status_adjusted_title = R.string.status_adjusted_title;

    public static int status_expired_message = R.string.status_expired_message;

    public static int status_expired_title = R.string.status_expired_title;

    public static int status_message = R.string.status_message;

    public static int status_new_title = R.string.status_new_title;

    public static int storeButtonText = R.string.storeButtonText;

    public static int subtitleLoadError = R.string.subtitleLoadError;

    public static int subtitleSelected = R.string.subtitleSelected;

    public static int unavailable = R.string.unavailable;

    public static int unavailableCancel = R.string.unavailableCancel;

    public static int unavailableConfirm = R.string.unavailableConfirm;

    public static int unavailableMessage = R.string.unavailableMessage;

    public static int unavailableTitle = R.string.unavailableTitle;

    public static int updateAvailable = R.string.updateAvailable;

    public static int updateDialogText = R.string.updateDialogText;

    public static int updateRequired = R.string.updateRequired;

    public static int version = R.string.version;

    public static int watchlist_add = R.string.watchlist_add;

    public static int watchlist_add_failed = R.string.watchlist_add_failed;

    public static int watchlist_added = R.string.watchlist_added;

    public static int watchlist_remove = R.string.watchlist_remove;

    public static int watchlist_remove_failed = R.string.watchlist_remove_failed;

    public static int watchlist_removed = R.string.watchlist_removed;

    public static int watchlistAddFailed = R.string.watchlistAddFailed;

    public static int watchlistAddSucceeded = R.string.watchlistAddSucceeded;

    public static int watchlistRefreshed = R.string.watchlistRefreshed;

    public static int watchlistRemoveFailed = R.string.watchlistRemoveFailed;

    public static int watchlistRemoveSucceeded = R.string.watchlistRemoveSucceeded;

    private StringIds() {
    }
  }

  /**
   * Ten literals with upper half 0x7F14, base 2132017152. Their values rise strictly from style_a
   * to style_j: 0x0B to 0x0F, then 0x169 to 0x16B, then 0x313 and 0x35D.
   */
  public static final class StyleIds {
    public static int style_a = 2132017163;

    public static int style_b = 2132017164;

    public static int style_c = 2132017165;

    public static int style_d = 2132017166;

    public static int style_e = 2132017167;

    /**
     * style_f is 0x169 (2132017513 - 2132017152 = 361), a jump of 346 from style_e at 0x0F.
     * style_g and style_h follow at 0x16A and 0x16B.
     */
    public static int style_f = 2132017513;

    public static int style_g = 2132017514;

    public static int style_h = 2132017515;

    /**
     * style_i is 0x313 (787) and style_j 0x35D (861). Neither has a neighbour at the adjacent
     * position, so no offset from another style reaches them.
     */
    public static int style_i = 2132017939;

    public static int style_j = 2132018013;

    private StyleIds() {
    }
  }

  /**
   * Font ids, read from the generated R.
   */
  public static final class FontIds {
    /**
     * All three font fields are R values, so FontIds, unlike most holders here, holds no literal
     * and has no fixed upper half shown in this file.
     */
    public static int bold = R.font.bold;

    public static int italic = R.font.italic;

    public static int regular = R.font.regular;

    /**
     * Keeps FontIds from being instantiated. FontIds initializes, reading R.font for bold, italic
     * and regular in that order, only when one of those fields is first accessed.
     */
    private FontIds() {
    }
  }
}
