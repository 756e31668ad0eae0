/*
 * Maps each color name to a fixed int id inside one final holder class, so other code can name a
 * color through a compile-time constant instead of a string. All 748 constants share the top two
 * bytes 0x7f06 and differ only in the low 16 bits. Those bits run from 0x0000 at Blue up to 0x02eb
 * at white, rising by one per field in the order the names are listed. The names are listed in
 * character-code order, so capitalised names come first and numeric suffixes sort as text rather
 * than as numbers. The class has no methods and no state beyond these constants, and it cannot be
 * instantiated, so reading a field is the only way to use it.
 */
package com.cysavik.activity;

/**
 * Declared final, with a private constructor at the end, so it can be neither subclassed nor
 * instantiated. Each field is a static final int set from a literal, so Java treats it as a
 * constant variable and copies its value into every class that reads it at compile time. As a
 * result, changing a number here does not reach classes already compiled against the old number
 * until they are rebuilt.
 */
public final class R$color {
  /**
   * Under the Android resource id layout the value splits into three parts: 0x7f in the top byte
   * (the package byte for an application's own resources), 0x06 in the next byte (the type), and
   * 0x0000 in the low 16 bits (the entry index). Blue is entry 0, at the head of the list, because
   * uppercase B (0x42) sorts before every lowercase letter.
   */
  public static final int Blue = 0x7f060000;

  /**
   * Green holds an id, 0x7f060001, not a packed ARGB color. Code that needs the color itself has
   * to resolve the id through the resources, for example with Resources.getColor; passing the raw
   * int where a color int is expected would use the id's bits as the color.
   */
  public static final int Green = 0x7f060001;

  /**
   * The top byte 0x7f is below 0x80, so every id here is a positive int, and none is 0, the value
   * Android treats as no resource. Code that checks an id with id > 0 or id != 0 therefore accepts
   * all of these.
   */
  public static final int Orange = 0x7f060002;

  /**
   * Yellow is entry 3 and the last capitalised name. The next field starts the lowercase names and
   * continues the count at 4 with no gap, because the index follows list position and not letter
   * case.
   */
  public static final int Yellow = 0x7f060003;

  /**
   * From here on the names are lowercase and compared character by character. For example,
   * abc_background_cache_hint_selector_material_dark (entry 4) precedes
   * abc_btn_colored_borderless_text_material (entry 6) because at the fifth character 'a' is lower
   * than 't'.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f060004;

  /**
   * The _dark and _light pairs differ only at their last word, and 'd' sorts before 'l', so the
   * dark member of each pair gets the lower entry: here 4 for dark and 5 for light.
   */
  public static final int abc_background_cache_hint_selector_material_light = 0x7f060005;

  public static final int abc_btn_colored_borderless_text_material = 0x7f060006;

  public static final int abc_btn_colored_text_material = 0x7f060007;

  public static final int abc_color_highlight_material = 0x7f060008;

  public static final int abc_decor_view_status_guard = 0x7f060009;

  public static final int abc_decor_view_status_guard_light = 0x7f06000a;

  public static final int abc_hint_foreground_material_dark = 0x7f06000b;

  public static final int abc_hint_foreground_material_light = 0x7f06000c;

  public static final int abc_primary_text_disable_only_material_dark = 0x7f06000d;

  public static final int abc_primary_text_disable_only_material_light = 0x7f06000e;

  public static final int abc_primary_text_material_dark = 0x7f06000f;

  public static final int abc_primary_text_material_light = 0x7f060010;

  public static final int abc_search_url_text = 0x7f060011;

  public static final int abc_search_url_text_normal = 0x7f060012;

  public static final int abc_search_url_text_pressed = 0x7f060013;

  public static final int abc_search_url_text_selected = 0x7f060014;

  public static final int abc_secondary_text_material_dark = 0x7f060015;

  public static final int abc_secondary_text_material_light = 0x7f060016;

  public static final int abc_tint_btn_checkable = 0x7f060017;

  public static final int abc_tint_default = 0x7f060018;

  public static final int abc_tint_edittext = 0x7f060019;

  public static final int abc_tint_seek_thumb = 0x7f06001a;

  public static final int abc_tint_spinner = 0x7f06001b;

  public static final int abc_tint_switch_track = 0x7f06001c;

  /**
   * accent_material_dark is entry 0x1d = 29. It follows every abc_ name because at the second
   * character 'c' (0x63) is higher than 'b' (0x62).
   */
  public static final int accent_material_dark = 0x7f06001d;

  public static final int accent_material_light = 0x7f06001e;

  public static final int alpha_dark_green = 0x7f06001f;

  public static final int amount_divider = 0x7f060020;

  public static final int androidx_core_ripple_material_light = 0x7f060021;

  public static final int androidx_core_secondary_text_default_material_light = 0x7f060022;

  /**
   * A name that is a prefix of another sorts first. So background takes entry 0x23 = 35, and
   * background1 at the next line takes 36.
   */
  public static final int background = 0x7f060023;

  public static final int background1 = 0x7f060024;

  public static final int background_floating_material_dark = 0x7f060025;

  public static final int background_floating_material_light = 0x7f060026;

  public static final int background_material_dark = 0x7f060027;

  public static final int background_material_light = 0x7f060028;

  /**
   * The bgColor_ names (entries 0x29 to 0x2e) come before bg_color (0x2f) because at the third
   * character uppercase C (0x43) is lower than underscore (0x5f).
   */
  public static final int bgColor_actionsheet_cancel_nor = 0x7f060029;

  public static final int bgColor_alert_button_press = 0x7f06002a;

  public static final int bgColor_alertview_alert = 0x7f06002b;

  public static final int bgColor_alertview_alert_start = 0x7f06002c;

  public static final int bgColor_divier = 0x7f06002d;

  public static final int bgColor_overlay = 0x7f06002e;

  public static final int bg_color = 0x7f06002f;

  /**
   * black is entry 0x30 = 48, directly after bg_color, since at the second character 'l' is higher
   * than 'g'.
   */
  public static final int black = 0x7f060030;

  public static final int bright_foreground_disabled_material_dark = 0x7f060031;

  public static final int bright_foreground_disabled_material_light = 0x7f060032;

  public static final int bright_foreground_inverse_material_dark = 0x7f060033;

  public static final int bright_foreground_inverse_material_light = 0x7f060034;

  public static final int bright_foreground_material_dark = 0x7f060035;

  public static final int bright_foreground_material_light = 0x7f060036;

  public static final int btn_color_tint = 0x7f060037;

  public static final int button_material_dark = 0x7f060038;

  public static final int button_material_light = 0x7f060039;

  public static final int calendar_disable_color = 0x7f06003a;

  public static final int calendar_enable_color = 0x7f06003b;

  public static final int calendar_item_text_color = 0x7f06003c;

  public static final int calendar_selected_color = 0x7f06003d;

  public static final int cardview_dark_background = 0x7f06003e;

  public static final int cardview_light_background = 0x7f06003f;

  public static final int cardview_shadow_end_color = 0x7f060040;

  public static final int cardview_shadow_start_color = 0x7f060041;

  public static final int checkbox_themeable_attribute_color = 0x7f060042;

  /**
   * colorAccent (entry 0x43 = 67) comes before color_1AFFFFFF (entry 0x46 = 70) because at the
   * sixth character uppercase A (0x41) is lower than underscore (0x5f). The same rule places
   * colorPrimary (0x44) and colorPrimaryDark (0x45) between them.
   */
  public static final int colorAccent = 0x7f060043;

  public static final int colorPrimary = 0x7f060044;

  public static final int colorPrimaryDark = 0x7f060045;

  /**
   * The id here is entry 0x46 = 70, fixed by the field's position in the list. The characters
   * after color_ in the name play no part in the number.
   */
  public static final int color_1AFFFFFF = 0x7f060046;

  public static final int color_1B511B = 0x7f060047;

  public static final int color_1E501E = 0x7f060048;

  public static final int color_292929 = 0x7f060049;

  /**
   * color_32 (entry 0x4a) precedes color_323232 (entry 0x4b) because it is a prefix of the longer
   * name.
   */
  public static final int color_32 = 0x7f06004a;

  public static final int color_323232 = 0x7f06004b;

  /**
   * color_33000000 (entry 0x4c) precedes color_333 (entry 0x4d): the two names agree up to
   * color_33, and at the next character '0' is lower than '3'. The comparison is by character, not
   * by numeric value.
   */
  public static final int color_33000000 = 0x7f06004c;

  public static final int color_333 = 0x7f06004d;

  public static final int color_393939 = 0x7f06004e;

  public static final int color_3B783B = 0x7f06004f;

  public static final int color_4C = 0x7f060050;

  public static final int color_4D = 0x7f060051;

  public static final int color_4D4953 = 0x7f060052;

  public static final int color_50504A = 0x7f060053;

  public static final int color_545454 = 0x7f060054;

  public static final int color_58BE6A = 0x7f060055;

  public static final int color_5F5F5F = 0x7f060056;

  public static final int color_62615C = 0x7f060057;

  public static final int color_666 = 0x7f060058;

  public static final int color_6E6446 = 0x7f060059;

  public static final int color_7CA67D = 0x7f06005a;

  public static final int color_808080 = 0x7f06005b;

  public static final int color_888 = 0x7f06005c;

  public static final int color_8C8C8C = 0x7f06005d;

  public static final int color_999 = 0x7f06005e;

  public static final int color_A3A3A3 = 0x7f06005f;

  public static final int color_A7FFFFFF = 0x7f060060;

  public static final int color_BABABA = 0x7f060061;

  public static final int color_C5AA58 = 0x7f060062;

  public static final int color_DADBDF = 0x7f060063;

  public static final int color_E0E0E0 = 0x7f060064;

  public static final int color_E1E5E8 = 0x7f060065;

  public static final int color_E7E7E7 = 0x7f060066;

  public static final int color_EA5A54 = 0x7f060067;

  public static final int color_EAEAEA = 0x7f060068;

  public static final int color_F1D898 = 0x7f060069;

  public static final int color_F1F2F3 = 0x7f06006a;

  public static final int color_F1F5F8 = 0x7f06006b;

  public static final int color_F4F4F4 = 0x7f06006c;

  public static final int color_F6F6F6 = 0x7f06006d;

  public static final int color_FB5E6F = 0x7f06006e;

  public static final int color_FCFCFC = 0x7f06006f;

  public static final int color_FDFBF5 = 0x7f060070;

  public static final int color_FF065F = 0x7f060071;

  public static final int color_FF6666 = 0x7f060072;

  public static final int color_FF9966 = 0x7f060073;

  /**
   * Lowercase letters (0x61 and up) sort after digits and uppercase letters. So color_alert takes
   * entry 0x74 = 116, right after color_FF9966 at 0x73, and begins the lowercase color_ names.
   */
  public static final int color_alert = 0x7f060074;

  public static final int color_b8b8b8 = 0x7f060075;

  public static final int color_ccc = 0x7f060076;

  public static final int color_d1d1d6 = 0x7f060077;

  public static final int color_primary = 0x7f060078;

  public static final int color_primary_dark = 0x7f060079;

  public static final int color_tip_bg = 0x7f06007a;

  /**
   * dark_green (entry 0x7b = 123) follows color_tip_bg because at the first character 'd' is
   * higher than 'c', whatever comes after it.
   */
  public static final int dark_green = 0x7f06007b;

  public static final int darkgrey = 0x7f06007c;

  public static final int design_bottom_navigation_shadow_color = 0x7f06007d;

  public static final int design_box_stroke_color = 0x7f06007e;

  public static final int design_dark_default_color_background = 0x7f06007f;

  public static final int design_dark_default_color_error = 0x7f060080;

  public static final int design_dark_default_color_on_background = 0x7f060081;

  public static final int design_dark_default_color_on_error = 0x7f060082;

  public static final int design_dark_default_color_on_primary = 0x7f060083;

  public static final int design_dark_default_color_on_secondary = 0x7f060084;

  public static final int design_dark_default_color_on_surface = 0x7f060085;

  public static final int design_dark_default_color_primary = 0x7f060086;

  public static final int design_dark_default_color_primary_dark = 0x7f060087;

  public static final int design_dark_default_color_primary_variant = 0x7f060088;

  public static final int design_dark_default_color_secondary = 0x7f060089;

  public static final int design_dark_default_color_secondary_variant = 0x7f06008a;

  public static final int design_dark_default_color_surface = 0x7f06008b;

  public static final int design_default_color_background = 0x7f06008c;

  public static final int design_default_color_error = 0x7f06008d;

  public static final int design_default_color_on_background = 0x7f06008e;

  public static final int design_default_color_on_error = 0x7f06008f;

  public static final int design_default_color_on_primary = 0x7f060090;

  public static final int design_default_color_on_secondary = 0x7f060091;

  public static final int design_default_color_on_surface = 0x7f060092;

  public static final int design_default_color_primary = 0x7f060093;

  public static final int design_default_color_primary_dark = 0x7f060094;

  public static final int design_default_color_primary_variant = 0x7f060095;

  public static final int design_default_color_secondary = 0x7f060096;

  public static final int design_default_color_secondary_variant = 0x7f060097;

  public static final int design_default_color_surface = 0x7f060098;

  public static final int design_error = 0x7f060099;

  public static final int design_fab_shadow_end_color = 0x7f06009a;

  public static final int design_fab_shadow_mid_color = 0x7f06009b;

  public static final int design_fab_shadow_start_color = 0x7f06009c;

  public static final int design_fab_stroke_end_inner_color = 0x7f06009d;

  public static final int design_fab_stroke_end_outer_color = 0x7f06009e;

  public static final int design_fab_stroke_top_inner_color = 0x7f06009f;

  public static final int design_fab_stroke_top_outer_color = 0x7f0600a0;

  public static final int design_icon_tint = 0x7f0600a1;

  public static final int design_snackbar_background_color = 0x7f0600a2;

  public static final int dim_foreground_disabled_material_dark = 0x7f0600a3;

  public static final int dim_foreground_disabled_material_light = 0x7f0600a4;

  public static final int dim_foreground_material_dark = 0x7f0600a5;

  public static final int dim_foreground_material_light = 0x7f0600a6;

  public static final int divider_color = 0x7f0600a7;

  public static final int divider_default_color = 0x7f0600a8;

  /**
   * The suffixes compare as text: emui_color_gray_10 takes entry 0xaa = 170, before
   * emui_color_gray_7 at 0xab = 171, because '1' is lower than '7'.
   */
  public static final int emui_color_gray_1 = 0x7f0600a9;

  public static final int emui_color_gray_10 = 0x7f0600aa;

  public static final int emui_color_gray_7 = 0x7f0600ab;

  public static final int error_color_material_dark = 0x7f0600ac;

  public static final int error_color_material_light = 0x7f0600ad;

  public static final int filter_bg = 0x7f0600ae;

  public static final int foreground_material_dark = 0x7f0600af;

  public static final int foreground_material_light = 0x7f0600b0;

  public static final int green = 0x7f0600b1;

  public static final int green_half = 0x7f0600b2;

  public static final int highlighted_text_material_dark = 0x7f0600b3;

  public static final int highlighted_text_material_light = 0x7f0600b4;

  public static final int hint_color = 0x7f0600b5;

  public static final int ksw_md_back_color = 0x7f0600b6;

  public static final int ksw_md_ripple_checked = 0x7f0600b7;

  public static final int ksw_md_ripple_normal = 0x7f0600b8;

  public static final int ksw_md_solid_checked = 0x7f0600b9;

  public static final int ksw_md_solid_checked_disable = 0x7f0600ba;

  public static final int ksw_md_solid_disable = 0x7f0600bb;

  public static final int ksw_md_solid_normal = 0x7f0600bc;

  public static final int ksw_md_solid_shadow = 0x7f0600bd;

  public static final int light_green = 0x7f0600be;

  public static final int line_color = 0x7f0600bf;

  public static final int listview_divider_color = 0x7f0600c0;

  public static final int login_hintcolor = 0x7f0600c1;

  /**
   * The m3_ names start at entry 0xc2 = 194. They sort after login_hintcolor and before material_
   * because at the second character '3' (0x33) is lower than 'a' (0x61).
   */
  public static final int m3_appbar_overlay_color = 0x7f0600c2;

  public static final int m3_assist_chip_icon_tint_color = 0x7f0600c3;

  public static final int m3_assist_chip_stroke_color = 0x7f0600c4;

  public static final int m3_button_background_color_selector = 0x7f0600c5;

  public static final int m3_button_foreground_color_selector = 0x7f0600c6;

  public static final int m3_button_outline_color_selector = 0x7f0600c7;

  public static final int m3_button_ripple_color = 0x7f0600c8;

  public static final int m3_button_ripple_color_selector = 0x7f0600c9;

  public static final int m3_calendar_item_disabled_text = 0x7f0600ca;

  public static final int m3_calendar_item_stroke_color = 0x7f0600cb;

  public static final int m3_card_foreground_color = 0x7f0600cc;

  public static final int m3_card_ripple_color = 0x7f0600cd;

  public static final int m3_card_stroke_color = 0x7f0600ce;

  public static final int m3_chip_assist_text_color = 0x7f0600cf;

  public static final int m3_chip_background_color = 0x7f0600d0;

  public static final int m3_chip_ripple_color = 0x7f0600d1;

  public static final int m3_chip_stroke_color = 0x7f0600d2;

  public static final int m3_chip_text_color = 0x7f0600d3;

  public static final int m3_dark_default_color_primary_text = 0x7f0600d4;

  public static final int m3_dark_default_color_secondary_text = 0x7f0600d5;

  public static final int m3_dark_highlighted_text = 0x7f0600d6;

  public static final int m3_dark_hint_foreground = 0x7f0600d7;

  public static final int m3_dark_primary_text_disable_only = 0x7f0600d8;

  public static final int m3_default_color_primary_text = 0x7f0600d9;

  public static final int m3_default_color_secondary_text = 0x7f0600da;

  public static final int m3_dynamic_dark_default_color_primary_text = 0x7f0600db;

  public static final int m3_dynamic_dark_default_color_secondary_text = 0x7f0600dc;

  public static final int m3_dynamic_dark_highlighted_text = 0x7f0600dd;

  public static final int m3_dynamic_dark_hint_foreground = 0x7f0600de;

  public static final int m3_dynamic_dark_primary_text_disable_only = 0x7f0600df;

  public static final int m3_dynamic_default_color_primary_text = 0x7f0600e0;

  public static final int m3_dynamic_default_color_secondary_text = 0x7f0600e1;

  public static final int m3_dynamic_highlighted_text = 0x7f0600e2;

  public static final int m3_dynamic_hint_foreground = 0x7f0600e3;

  public static final int m3_dynamic_primary_text_disable_only = 0x7f0600e4;

  public static final int m3_elevated_chip_background_color = 0x7f0600e5;

  public static final int m3_highlighted_text = 0x7f0600e6;

  public static final int m3_hint_foreground = 0x7f0600e7;

  public static final int m3_navigation_bar_item_with_indicator_icon_tint = 0x7f0600e8;

  public static final int m3_navigation_bar_item_with_indicator_label_tint = 0x7f0600e9;

  public static final int m3_navigation_bar_ripple_color_selector = 0x7f0600ea;

  public static final int m3_navigation_item_background_color = 0x7f0600eb;

  public static final int m3_navigation_item_icon_tint = 0x7f0600ec;

  public static final int m3_navigation_item_ripple_color = 0x7f0600ed;

  public static final int m3_navigation_item_text_color = 0x7f0600ee;

  public static final int m3_popupmenu_overlay_color = 0x7f0600ef;

  public static final int m3_primary_text_disable_only = 0x7f0600f0;

  public static final int m3_radiobutton_ripple_tint = 0x7f0600f1;

  public static final int m3_ref_palette_black = 0x7f0600f2;

  /**
   * Numeric suffixes again sort as text. neutral0 is 0xf3, neutral10 is 0xf4, neutral100 is 0xf5
   * and neutral20 is 0xf6, so 100 sits between 10 and 20, not after 99.
   */
  public static final int m3_ref_palette_dynamic_neutral0 = 0x7f0600f3;

  public static final int m3_ref_palette_dynamic_neutral10 = 0x7f0600f4;

  public static final int m3_ref_palette_dynamic_neutral100 = 0x7f0600f5;

  public static final int m3_ref_palette_dynamic_neutral20 = 0x7f0600f6;

  public static final int m3_ref_palette_dynamic_neutral30 = 0x7f0600f7;

  public static final int m3_ref_palette_dynamic_neutral40 = 0x7f0600f8;

  public static final int m3_ref_palette_dynamic_neutral50 = 0x7f0600f9;

  public static final int m3_ref_palette_dynamic_neutral60 = 0x7f0600fa;

  public static final int m3_ref_palette_dynamic_neutral70 = 0x7f0600fb;

  public static final int m3_ref_palette_dynamic_neutral80 = 0x7f0600fc;

  public static final int m3_ref_palette_dynamic_neutral90 = 0x7f0600fd;

  public static final int m3_ref_palette_dynamic_neutral95 = 0x7f0600fe;

  /**
   * m3_ref_palette_dynamic_neutral99 is entry 0xff = 255, the last value whose low byte can hold
   * the count on its own.
   */
  public static final int m3_ref_palette_dynamic_neutral99 = 0x7f0600ff;

  /**
   * Entry 256 = 0x100 carries into the third byte of the id, not into the type byte. The entry
   * index has 16 bits, so it can reach 0xffff = 65535 before it would touch the 0x06 type byte,
   * far beyond the 747 reached here.
   */
  public static final int m3_ref_palette_dynamic_neutral_variant0 = 0x7f060100;

  public static final int m3_ref_palette_dynamic_neutral_variant10 = 0x7f060101;

  public static final int m3_ref_palette_dynamic_neutral_variant100 = 0x7f060102;

  public static final int m3_ref_palette_dynamic_neutral_variant20 = 0x7f060103;

  public static final int m3_ref_palette_dynamic_neutral_variant30 = 0x7f060104;

  public static final int m3_ref_palette_dynamic_neutral_variant40 = 0x7f060105;

  public static final int m3_ref_palette_dynamic_neutral_variant50 = 0x7f060106;

  public static final int m3_ref_palette_dynamic_neutral_variant60 = 0x7f060107;

  public static final int m3_ref_palette_dynamic_neutral_variant70 = 0x7f060108;

  public static final int m3_ref_palette_dynamic_neutral_variant80 = 0x7f060109;

  public static final int m3_ref_palette_dynamic_neutral_variant90 = 0x7f06010a;

  public static final int m3_ref_palette_dynamic_neutral_variant95 = 0x7f06010b;

  public static final int m3_ref_palette_dynamic_neutral_variant99 = 0x7f06010c;

  public static final int m3_ref_palette_dynamic_primary0 = 0x7f06010d;

  public static final int m3_ref_palette_dynamic_primary10 = 0x7f06010e;

  public static final int m3_ref_palette_dynamic_primary100 = 0x7f06010f;

  public static final int m3_ref_palette_dynamic_primary20 = 0x7f060110;

  public static final int m3_ref_palette_dynamic_primary30 = 0x7f060111;

  public static final int m3_ref_palette_dynamic_primary40 = 0x7f060112;

  public static final int m3_ref_palette_dynamic_primary50 = 0x7f060113;

  public static final int m3_ref_palette_dynamic_primary60 = 0x7f060114;

  public static final int m3_ref_palette_dynamic_primary70 = 0x7f060115;

  public static final int m3_ref_palette_dynamic_primary80 = 0x7f060116;

  public static final int m3_ref_palette_dynamic_primary90 = 0x7f060117;

  public static final int m3_ref_palette_dynamic_primary95 = 0x7f060118;

  public static final int m3_ref_palette_dynamic_primary99 = 0x7f060119;

  public static final int m3_ref_palette_dynamic_secondary0 = 0x7f06011a;

  public static final int m3_ref_palette_dynamic_secondary10 = 0x7f06011b;

  public static final int m3_ref_palette_dynamic_secondary100 = 0x7f06011c;

  public static final int m3_ref_palette_dynamic_secondary20 = 0x7f06011d;

  public static final int m3_ref_palette_dynamic_secondary30 = 0x7f06011e;

  public static final int m3_ref_palette_dynamic_secondary40 = 0x7f06011f;

  public static final int m3_ref_palette_dynamic_secondary50 = 0x7f060120;

  public static final int m3_ref_palette_dynamic_secondary60 = 0x7f060121;

  public static final int m3_ref_palette_dynamic_secondary70 = 0x7f060122;

  public static final int m3_ref_palette_dynamic_secondary80 = 0x7f060123;

  public static final int m3_ref_palette_dynamic_secondary90 = 0x7f060124;

  public static final int m3_ref_palette_dynamic_secondary95 = 0x7f060125;

  public static final int m3_ref_palette_dynamic_secondary99 = 0x7f060126;

  public static final int m3_ref_palette_dynamic_tertiary0 = 0x7f060127;

  public static final int m3_ref_palette_dynamic_tertiary10 = 0x7f060128;

  public static final int m3_ref_palette_dynamic_tertiary100 = 0x7f060129;

  public static final int m3_ref_palette_dynamic_tertiary20 = 0x7f06012a;

  public static final int m3_ref_palette_dynamic_tertiary30 = 0x7f06012b;

  public static final int m3_ref_palette_dynamic_tertiary40 = 0x7f06012c;

  public static final int m3_ref_palette_dynamic_tertiary50 = 0x7f06012d;

  public static final int m3_ref_palette_dynamic_tertiary60 = 0x7f06012e;

  public static final int m3_ref_palette_dynamic_tertiary70 = 0x7f06012f;

  public static final int m3_ref_palette_dynamic_tertiary80 = 0x7f060130;

  public static final int m3_ref_palette_dynamic_tertiary90 = 0x7f060131;

  public static final int m3_ref_palette_dynamic_tertiary95 = 0x7f060132;

  public static final int m3_ref_palette_dynamic_tertiary99 = 0x7f060133;

  /**
   * The m3_ref_palette_error block starts at entry 0x134 = 308. It sorts after every dynamic_ name
   * because at the first differing character 'e' is higher than 'd'.
   */
  public static final int m3_ref_palette_error0 = 0x7f060134;

  public static final int m3_ref_palette_error10 = 0x7f060135;

  public static final int m3_ref_palette_error100 = 0x7f060136;

  public static final int m3_ref_palette_error20 = 0x7f060137;

  public static final int m3_ref_palette_error30 = 0x7f060138;

  public static final int m3_ref_palette_error40 = 0x7f060139;

  public static final int m3_ref_palette_error50 = 0x7f06013a;

  public static final int m3_ref_palette_error60 = 0x7f06013b;

  public static final int m3_ref_palette_error70 = 0x7f06013c;

  public static final int m3_ref_palette_error80 = 0x7f06013d;

  public static final int m3_ref_palette_error90 = 0x7f06013e;

  public static final int m3_ref_palette_error95 = 0x7f06013f;

  public static final int m3_ref_palette_error99 = 0x7f060140;

  public static final int m3_ref_palette_neutral0 = 0x7f060141;

  public static final int m3_ref_palette_neutral10 = 0x7f060142;

  public static final int m3_ref_palette_neutral100 = 0x7f060143;

  public static final int m3_ref_palette_neutral20 = 0x7f060144;

  public static final int m3_ref_palette_neutral30 = 0x7f060145;

  public static final int m3_ref_palette_neutral40 = 0x7f060146;

  public static final int m3_ref_palette_neutral50 = 0x7f060147;

  public static final int m3_ref_palette_neutral60 = 0x7f060148;

  public static final int m3_ref_palette_neutral70 = 0x7f060149;

  public static final int m3_ref_palette_neutral80 = 0x7f06014a;

  public static final int m3_ref_palette_neutral90 = 0x7f06014b;

  public static final int m3_ref_palette_neutral95 = 0x7f06014c;

  public static final int m3_ref_palette_neutral99 = 0x7f06014d;

  public static final int m3_ref_palette_neutral_variant0 = 0x7f06014e;

  public static final int m3_ref_palette_neutral_variant10 = 0x7f06014f;

  public static final int m3_ref_palette_neutral_variant100 = 0x7f060150;

  public static final int m3_ref_palette_neutral_variant20 = 0x7f060151;

  public static final int m3_ref_palette_neutral_variant30 = 0x7f060152;

  public static final int m3_ref_palette_neutral_variant40 = 0x7f060153;

  public static final int m3_ref_palette_neutral_variant50 = 0x7f060154;

  public static final int m3_ref_palette_neutral_variant60 = 0x7f060155;

  public static final int m3_ref_palette_neutral_variant70 = 0x7f060156;

  public static final int m3_ref_palette_neutral_variant80 = 0x7f060157;

  public static final int m3_ref_palette_neutral_variant90 = 0x7f060158;

  public static final int m3_ref_palette_neutral_variant95 = 0x7f060159;

  public static final int m3_ref_palette_neutral_variant99 = 0x7f06015a;

  public static final int m3_ref_palette_primary0 = 0x7f06015b;

  public static final int m3_ref_palette_primary10 = 0x7f06015c;

  public static final int m3_ref_palette_primary100 = 0x7f06015d;

  public static final int m3_ref_palette_primary20 = 0x7f06015e;

  public static final int m3_ref_palette_primary30 = 0x7f06015f;

  public static final int m3_ref_palette_primary40 = 0x7f060160;

  public static final int m3_ref_palette_primary50 = 0x7f060161;

  public static final int m3_ref_palette_primary60 = 0x7f060162;

  public static final int m3_ref_palette_primary70 = 0x7f060163;

  public static final int m3_ref_palette_primary80 = 0x7f060164;

  public static final int m3_ref_palette_primary90 = 0x7f060165;

  public static final int m3_ref_palette_primary95 = 0x7f060166;

  public static final int m3_ref_palette_primary99 = 0x7f060167;

  public static final int m3_ref_palette_secondary0 = 0x7f060168;

  public static final int m3_ref_palette_secondary10 = 0x7f060169;

  public static final int m3_ref_palette_secondary100 = 0x7f06016a;

  public static final int m3_ref_palette_secondary20 = 0x7f06016b;

  public static final int m3_ref_palette_secondary30 = 0x7f06016c;

  public static final int m3_ref_palette_secondary40 = 0x7f06016d;

  public static final int m3_ref_palette_secondary50 = 0x7f06016e;

  public static final int m3_ref_palette_secondary60 = 0x7f06016f;

  public static final int m3_ref_palette_secondary70 = 0x7f060170;

  public static final int m3_ref_palette_secondary80 = 0x7f060171;

  public static final int m3_ref_palette_secondary90 = 0x7f060172;

  public static final int m3_ref_palette_secondary95 = 0x7f060173;

  public static final int m3_ref_palette_secondary99 = 0x7f060174;

  public static final int m3_ref_palette_tertiary0 = 0x7f060175;

  public static final int m3_ref_palette_tertiary10 = 0x7f060176;

  public static final int m3_ref_palette_tertiary100 = 0x7f060177;

  public static final int m3_ref_palette_tertiary20 = 0x7f060178;

  public static final int m3_ref_palette_tertiary30 = 0x7f060179;

  public static final int m3_ref_palette_tertiary40 = 0x7f06017a;

  public static final int m3_ref_palette_tertiary50 = 0x7f06017b;

  public static final int m3_ref_palette_tertiary60 = 0x7f06017c;

  public static final int m3_ref_palette_tertiary70 = 0x7f06017d;

  public static final int m3_ref_palette_tertiary80 = 0x7f06017e;

  public static final int m3_ref_palette_tertiary90 = 0x7f06017f;

  public static final int m3_ref_palette_tertiary95 = 0x7f060180;

  public static final int m3_ref_palette_tertiary99 = 0x7f060181;

  /**
   * m3_ref_palette_white (entry 0x182 = 386) follows all the tertiary names because 'w' is higher
   * than 't'.
   */
  public static final int m3_ref_palette_white = 0x7f060182;

  public static final int m3_selection_control_button_tint = 0x7f060183;

  public static final int m3_selection_control_ripple_color_selector = 0x7f060184;

  public static final int m3_slider_active_track_color = 0x7f060185;

  public static final int m3_slider_halo_color = 0x7f060186;

  public static final int m3_slider_inactive_track_color = 0x7f060187;

  public static final int m3_slider_thumb_color = 0x7f060188;

  public static final int m3_switch_thumb_tint = 0x7f060189;

  public static final int m3_switch_track_tint = 0x7f06018a;

  public static final int m3_sys_color_dark_background = 0x7f06018b;

  public static final int m3_sys_color_dark_error = 0x7f06018c;

  public static final int m3_sys_color_dark_error_container = 0x7f06018d;

  public static final int m3_sys_color_dark_inverse_on_surface = 0x7f06018e;

  public static final int m3_sys_color_dark_inverse_primary = 0x7f06018f;

  public static final int m3_sys_color_dark_inverse_surface = 0x7f060190;

  public static final int m3_sys_color_dark_on_background = 0x7f060191;

  public static final int m3_sys_color_dark_on_error = 0x7f060192;

  public static final int m3_sys_color_dark_on_error_container = 0x7f060193;

  public static final int m3_sys_color_dark_on_primary = 0x7f060194;

  public static final int m3_sys_color_dark_on_primary_container = 0x7f060195;

  public static final int m3_sys_color_dark_on_secondary = 0x7f060196;

  public static final int m3_sys_color_dark_on_secondary_container = 0x7f060197;

  public static final int m3_sys_color_dark_on_surface = 0x7f060198;

  public static final int m3_sys_color_dark_on_surface_variant = 0x7f060199;

  public static final int m3_sys_color_dark_on_tertiary = 0x7f06019a;

  public static final int m3_sys_color_dark_on_tertiary_container = 0x7f06019b;

  public static final int m3_sys_color_dark_outline = 0x7f06019c;

  public static final int m3_sys_color_dark_primary = 0x7f06019d;

  public static final int m3_sys_color_dark_primary_container = 0x7f06019e;

  public static final int m3_sys_color_dark_secondary = 0x7f06019f;

  public static final int m3_sys_color_dark_secondary_container = 0x7f0601a0;

  public static final int m3_sys_color_dark_surface = 0x7f0601a1;

  public static final int m3_sys_color_dark_surface_variant = 0x7f0601a2;

  public static final int m3_sys_color_dark_tertiary = 0x7f0601a3;

  public static final int m3_sys_color_dark_tertiary_container = 0x7f0601a4;

  public static final int m3_sys_color_dynamic_dark_background = 0x7f0601a5;

  public static final int m3_sys_color_dynamic_dark_inverse_on_surface = 0x7f0601a6;

  public static final int m3_sys_color_dynamic_dark_inverse_primary = 0x7f0601a7;

  public static final int m3_sys_color_dynamic_dark_inverse_surface = 0x7f0601a8;

  public static final int m3_sys_color_dynamic_dark_on_background = 0x7f0601a9;

  public static final int m3_sys_color_dynamic_dark_on_primary = 0x7f0601aa;

  public static final int m3_sys_color_dynamic_dark_on_primary_container = 0x7f0601ab;

  public static final int m3_sys_color_dynamic_dark_on_secondary = 0x7f0601ac;

  public static final int m3_sys_color_dynamic_dark_on_secondary_container = 0x7f0601ad;

  public static final int m3_sys_color_dynamic_dark_on_surface = 0x7f0601ae;

  public static final int m3_sys_color_dynamic_dark_on_surface_variant = 0x7f0601af;

  public static final int m3_sys_color_dynamic_dark_on_tertiary = 0x7f0601b0;

  public static final int m3_sys_color_dynamic_dark_on_tertiary_container = 0x7f0601b1;

  public static final int m3_sys_color_dynamic_dark_outline = 0x7f0601b2;

  public static final int m3_sys_color_dynamic_dark_primary = 0x7f0601b3;

  public static final int m3_sys_color_dynamic_dark_primary_container = 0x7f0601b4;

  public static final int m3_sys_color_dynamic_dark_secondary = 0x7f0601b5;

  public static final int m3_sys_color_dynamic_dark_secondary_container = 0x7f0601b6;

  public static final int m3_sys_color_dynamic_dark_surface = 0x7f0601b7;

  public static final int m3_sys_color_dynamic_dark_surface_variant = 0x7f0601b8;

  public static final int m3_sys_color_dynamic_dark_tertiary = 0x7f0601b9;

  public static final int m3_sys_color_dynamic_dark_tertiary_container = 0x7f0601ba;

  public static final int m3_sys_color_dynamic_light_background = 0x7f0601bb;

  public static final int m3_sys_color_dynamic_light_inverse_on_surface = 0x7f0601bc;

  public static final int m3_sys_color_dynamic_light_inverse_primary = 0x7f0601bd;

  public static final int m3_sys_color_dynamic_light_inverse_surface = 0x7f0601be;

  public static final int m3_sys_color_dynamic_light_on_background = 0x7f0601bf;

  public static final int m3_sys_color_dynamic_light_on_primary = 0x7f0601c0;

  public static final int m3_sys_color_dynamic_light_on_primary_container = 0x7f0601c1;

  public static final int m3_sys_color_dynamic_light_on_secondary = 0x7f0601c2;

  public static final int m3_sys_color_dynamic_light_on_secondary_container = 0x7f0601c3;

  public static final int m3_sys_color_dynamic_light_on_surface = 0x7f0601c4;

  public static final int m3_sys_color_dynamic_light_on_surface_variant = 0x7f0601c5;

  public static final int m3_sys_color_dynamic_light_on_tertiary = 0x7f0601c6;

  public static final int m3_sys_color_dynamic_light_on_tertiary_container = 0x7f0601c7;

  public static final int m3_sys_color_dynamic_light_outline = 0x7f0601c8;

  public static final int m3_sys_color_dynamic_light_primary = 0x7f0601c9;

  public static final int m3_sys_color_dynamic_light_primary_container = 0x7f0601ca;

  public static final int m3_sys_color_dynamic_light_secondary = 0x7f0601cb;

  public static final int m3_sys_color_dynamic_light_secondary_container = 0x7f0601cc;

  public static final int m3_sys_color_dynamic_light_surface = 0x7f0601cd;

  public static final int m3_sys_color_dynamic_light_surface_variant = 0x7f0601ce;

  public static final int m3_sys_color_dynamic_light_tertiary = 0x7f0601cf;

  public static final int m3_sys_color_dynamic_light_tertiary_container = 0x7f0601d0;

  public static final int m3_sys_color_light_background = 0x7f0601d1;

  public static final int m3_sys_color_light_error = 0x7f0601d2;

  public static final int m3_sys_color_light_error_container = 0x7f0601d3;

  public static final int m3_sys_color_light_inverse_on_surface = 0x7f0601d4;

  public static final int m3_sys_color_light_inverse_primary = 0x7f0601d5;

  public static final int m3_sys_color_light_inverse_surface = 0x7f0601d6;

  public static final int m3_sys_color_light_on_background = 0x7f0601d7;

  public static final int m3_sys_color_light_on_error = 0x7f0601d8;

  public static final int m3_sys_color_light_on_error_container = 0x7f0601d9;

  public static final int m3_sys_color_light_on_primary = 0x7f0601da;

  public static final int m3_sys_color_light_on_primary_container = 0x7f0601db;

  public static final int m3_sys_color_light_on_secondary = 0x7f0601dc;

  public static final int m3_sys_color_light_on_secondary_container = 0x7f0601dd;

  public static final int m3_sys_color_light_on_surface = 0x7f0601de;

  public static final int m3_sys_color_light_on_surface_variant = 0x7f0601df;

  public static final int m3_sys_color_light_on_tertiary = 0x7f0601e0;

  public static final int m3_sys_color_light_on_tertiary_container = 0x7f0601e1;

  public static final int m3_sys_color_light_outline = 0x7f0601e2;

  public static final int m3_sys_color_light_primary = 0x7f0601e3;

  public static final int m3_sys_color_light_primary_container = 0x7f0601e4;

  public static final int m3_sys_color_light_secondary = 0x7f0601e5;

  public static final int m3_sys_color_light_secondary_container = 0x7f0601e6;

  public static final int m3_sys_color_light_surface = 0x7f0601e7;

  public static final int m3_sys_color_light_surface_variant = 0x7f0601e8;

  public static final int m3_sys_color_light_tertiary = 0x7f0601e9;

  public static final int m3_sys_color_light_tertiary_container = 0x7f0601ea;

  public static final int m3_tabs_icon_color = 0x7f0601eb;

  public static final int m3_tabs_ripple_color = 0x7f0601ec;

  public static final int m3_text_button_background_color_selector = 0x7f0601ed;

  public static final int m3_text_button_foreground_color_selector = 0x7f0601ee;

  public static final int m3_text_button_ripple_color_selector = 0x7f0601ef;

  public static final int m3_textfield_filled_background_color = 0x7f0601f0;

  public static final int m3_textfield_indicator_text_color = 0x7f0601f1;

  public static final int m3_textfield_input_text_color = 0x7f0601f2;

  public static final int m3_textfield_label_color = 0x7f0601f3;

  public static final int m3_textfield_stroke_color = 0x7f0601f4;

  public static final int m3_timepicker_button_background_color = 0x7f0601f5;

  public static final int m3_timepicker_button_ripple_color = 0x7f0601f6;

  public static final int m3_timepicker_button_text_color = 0x7f0601f7;

  public static final int m3_timepicker_clock_text_color = 0x7f0601f8;

  public static final int m3_timepicker_display_background_color = 0x7f0601f9;

  public static final int m3_timepicker_display_ripple_color = 0x7f0601fa;

  public static final int m3_timepicker_display_stroke_color = 0x7f0601fb;

  public static final int m3_timepicker_display_text_color = 0x7f0601fc;

  public static final int m3_timepicker_secondary_text_button_ripple_color = 0x7f0601fd;

  public static final int m3_timepicker_secondary_text_button_text_color = 0x7f0601fe;

  public static final int m3_tonal_button_ripple_color_selector = 0x7f0601ff;

  /**
   * The material_ names begin at entry 0x200 = 512. Here the index again carries into the third
   * byte of the id, and the type byte stays 0x06.
   */
  public static final int material_blue_grey_800 = 0x7f060200;

  public static final int material_blue_grey_900 = 0x7f060201;

  public static final int material_blue_grey_950 = 0x7f060202;

  public static final int material_cursor_color = 0x7f060203;

  public static final int material_deep_teal_200 = 0x7f060204;

  public static final int material_deep_teal_500 = 0x7f060205;

  public static final int material_divider_color = 0x7f060206;

  public static final int material_dynamic_neutral0 = 0x7f060207;

  public static final int material_dynamic_neutral10 = 0x7f060208;

  public static final int material_dynamic_neutral100 = 0x7f060209;

  public static final int material_dynamic_neutral20 = 0x7f06020a;

  public static final int material_dynamic_neutral30 = 0x7f06020b;

  public static final int material_dynamic_neutral40 = 0x7f06020c;

  public static final int material_dynamic_neutral50 = 0x7f06020d;

  public static final int material_dynamic_neutral60 = 0x7f06020e;

  public static final int material_dynamic_neutral70 = 0x7f06020f;

  public static final int material_dynamic_neutral80 = 0x7f060210;

  public static final int material_dynamic_neutral90 = 0x7f060211;

  public static final int material_dynamic_neutral95 = 0x7f060212;

  public static final int material_dynamic_neutral99 = 0x7f060213;

  public static final int material_dynamic_neutral_variant0 = 0x7f060214;

  public static final int material_dynamic_neutral_variant10 = 0x7f060215;

  public static final int material_dynamic_neutral_variant100 = 0x7f060216;

  public static final int material_dynamic_neutral_variant20 = 0x7f060217;

  public static final int material_dynamic_neutral_variant30 = 0x7f060218;

  public static final int material_dynamic_neutral_variant40 = 0x7f060219;

  public static final int material_dynamic_neutral_variant50 = 0x7f06021a;

  public static final int material_dynamic_neutral_variant60 = 0x7f06021b;

  public static final int material_dynamic_neutral_variant70 = 0x7f06021c;

  public static final int material_dynamic_neutral_variant80 = 0x7f06021d;

  public static final int material_dynamic_neutral_variant90 = 0x7f06021e;

  public static final int material_dynamic_neutral_variant95 = 0x7f06021f;

  public static final int material_dynamic_neutral_variant99 = 0x7f060220;

  public static final int material_dynamic_primary0 = 0x7f060221;

  public static final int material_dynamic_primary10 = 0x7f060222;

  public static final int material_dynamic_primary100 = 0x7f060223;

  public static final int material_dynamic_primary20 = 0x7f060224;

  public static final int material_dynamic_primary30 = 0x7f060225;

  public static final int material_dynamic_primary40 = 0x7f060226;

  public static final int material_dynamic_primary50 = 0x7f060227;

  public static final int material_dynamic_primary60 = 0x7f060228;

  public static final int material_dynamic_primary70 = 0x7f060229;

  public static final int material_dynamic_primary80 = 0x7f06022a;

  public static final int material_dynamic_primary90 = 0x7f06022b;

  public static final int material_dynamic_primary95 = 0x7f06022c;

  public static final int material_dynamic_primary99 = 0x7f06022d;

  public static final int material_dynamic_secondary0 = 0x7f06022e;

  public static final int material_dynamic_secondary10 = 0x7f06022f;

  public static final int material_dynamic_secondary100 = 0x7f060230;

  public static final int material_dynamic_secondary20 = 0x7f060231;

  public static final int material_dynamic_secondary30 = 0x7f060232;

  public static final int material_dynamic_secondary40 = 0x7f060233;

  public static final int material_dynamic_secondary50 = 0x7f060234;

  public static final int material_dynamic_secondary60 = 0x7f060235;

  public static final int material_dynamic_secondary70 = 0x7f060236;

  public static final int material_dynamic_secondary80 = 0x7f060237;

  public static final int material_dynamic_secondary90 = 0x7f060238;

  public static final int material_dynamic_secondary95 = 0x7f060239;

  public static final int material_dynamic_secondary99 = 0x7f06023a;

  public static final int material_dynamic_tertiary0 = 0x7f06023b;

  public static final int material_dynamic_tertiary10 = 0x7f06023c;

  public static final int material_dynamic_tertiary100 = 0x7f06023d;

  public static final int material_dynamic_tertiary20 = 0x7f06023e;

  public static final int material_dynamic_tertiary30 = 0x7f06023f;

  public static final int material_dynamic_tertiary40 = 0x7f060240;

  public static final int material_dynamic_tertiary50 = 0x7f060241;

  public static final int material_dynamic_tertiary60 = 0x7f060242;

  public static final int material_dynamic_tertiary70 = 0x7f060243;

  public static final int material_dynamic_tertiary80 = 0x7f060244;

  public static final int material_dynamic_tertiary90 = 0x7f060245;

  public static final int material_dynamic_tertiary95 = 0x7f060246;

  public static final int material_dynamic_tertiary99 = 0x7f060247;

  /**
   * material_grey_50 takes entry 0x24a, after material_grey_300 at 0x249, because '5' is higher
   * than '3' at the first differing character. Its place in the list comes from text order, not
   * from the size of the number.
   */
  public static final int material_grey_100 = 0x7f060248;

  public static final int material_grey_300 = 0x7f060249;

  public static final int material_grey_50 = 0x7f06024a;

  public static final int material_grey_600 = 0x7f06024b;

  public static final int material_grey_800 = 0x7f06024c;

  public static final int material_grey_850 = 0x7f06024d;

  public static final int material_grey_900 = 0x7f06024e;

  public static final int material_harmonized_color_error = 0x7f06024f;

  public static final int material_harmonized_color_error_container = 0x7f060250;

  public static final int material_harmonized_color_on_error = 0x7f060251;

  public static final int material_harmonized_color_on_error_container = 0x7f060252;

  public static final int material_on_background_disabled = 0x7f060253;

  public static final int material_on_background_emphasis_high_type = 0x7f060254;

  public static final int material_on_background_emphasis_medium = 0x7f060255;

  public static final int material_on_primary_disabled = 0x7f060256;

  public static final int material_on_primary_emphasis_high_type = 0x7f060257;

  public static final int material_on_primary_emphasis_medium = 0x7f060258;

  public static final int material_on_surface_disabled = 0x7f060259;

  public static final int material_on_surface_emphasis_high_type = 0x7f06025a;

  public static final int material_on_surface_emphasis_medium = 0x7f06025b;

  public static final int material_on_surface_stroke = 0x7f06025c;

  public static final int material_slider_active_tick_marks_color = 0x7f06025d;

  public static final int material_slider_active_track_color = 0x7f06025e;

  public static final int material_slider_halo_color = 0x7f06025f;

  public static final int material_slider_inactive_tick_marks_color = 0x7f060260;

  public static final int material_slider_inactive_track_color = 0x7f060261;

  public static final int material_slider_thumb_color = 0x7f060262;

  public static final int material_timepicker_button_background = 0x7f060263;

  public static final int material_timepicker_button_stroke = 0x7f060264;

  public static final int material_timepicker_clock_text_color = 0x7f060265;

  public static final int material_timepicker_clockface = 0x7f060266;

  public static final int material_timepicker_modebutton_tint = 0x7f060267;

  /**
   * menu_title (entry 0x268 = 616) precedes the mtrl_ names because at the second character 'e' is
   * lower than 't'.
   */
  public static final int menu_title = 0x7f060268;

  public static final int mtrl_btn_bg_color_selector = 0x7f060269;

  public static final int mtrl_btn_ripple_color = 0x7f06026a;

  public static final int mtrl_btn_stroke_color_selector = 0x7f06026b;

  public static final int mtrl_btn_text_btn_bg_color_selector = 0x7f06026c;

  public static final int mtrl_btn_text_btn_ripple_color = 0x7f06026d;

  public static final int mtrl_btn_text_color_disabled = 0x7f06026e;

  public static final int mtrl_btn_text_color_selector = 0x7f06026f;

  public static final int mtrl_btn_transparent_bg_color = 0x7f060270;

  public static final int mtrl_calendar_item_stroke_color = 0x7f060271;

  public static final int mtrl_calendar_selected_range = 0x7f060272;

  public static final int mtrl_card_view_foreground = 0x7f060273;

  public static final int mtrl_card_view_ripple = 0x7f060274;

  public static final int mtrl_chip_background_color = 0x7f060275;

  public static final int mtrl_chip_close_icon_tint = 0x7f060276;

  public static final int mtrl_chip_surface_color = 0x7f060277;

  public static final int mtrl_chip_text_color = 0x7f060278;

  public static final int mtrl_choice_chip_background_color = 0x7f060279;

  public static final int mtrl_choice_chip_ripple_color = 0x7f06027a;

  public static final int mtrl_choice_chip_text_color = 0x7f06027b;

  public static final int mtrl_error = 0x7f06027c;

  public static final int mtrl_fab_bg_color_selector = 0x7f06027d;

  public static final int mtrl_fab_icon_text_color_selector = 0x7f06027e;

  public static final int mtrl_fab_ripple_color = 0x7f06027f;

  public static final int mtrl_filled_background_color = 0x7f060280;

  public static final int mtrl_filled_icon_tint = 0x7f060281;

  public static final int mtrl_filled_stroke_color = 0x7f060282;

  public static final int mtrl_indicator_text_color = 0x7f060283;

  public static final int mtrl_navigation_bar_colored_item_tint = 0x7f060284;

  public static final int mtrl_navigation_bar_colored_ripple_color = 0x7f060285;

  public static final int mtrl_navigation_bar_item_tint = 0x7f060286;

  public static final int mtrl_navigation_bar_ripple_color = 0x7f060287;

  public static final int mtrl_navigation_item_background_color = 0x7f060288;

  public static final int mtrl_navigation_item_icon_tint = 0x7f060289;

  public static final int mtrl_navigation_item_text_color = 0x7f06028a;

  public static final int mtrl_on_primary_text_btn_text_color_selector = 0x7f06028b;

  public static final int mtrl_on_surface_ripple_color = 0x7f06028c;

  public static final int mtrl_outlined_icon_tint = 0x7f06028d;

  public static final int mtrl_outlined_stroke_color = 0x7f06028e;

  public static final int mtrl_popupmenu_overlay_color = 0x7f06028f;

  public static final int mtrl_scrim_color = 0x7f060290;

  public static final int mtrl_tabs_colored_ripple_color = 0x7f060291;

  public static final int mtrl_tabs_icon_color_selector = 0x7f060292;

  public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060293;

  public static final int mtrl_tabs_legacy_text_color_selector = 0x7f060294;

  public static final int mtrl_tabs_ripple_color = 0x7f060295;

  public static final int mtrl_text_btn_text_color_selector = 0x7f060296;

  public static final int mtrl_textinput_default_box_stroke_color = 0x7f060297;

  public static final int mtrl_textinput_disabled_color = 0x7f060298;

  public static final int mtrl_textinput_filled_box_default_background_color = 0x7f060299;

  public static final int mtrl_textinput_focused_box_stroke_color = 0x7f06029a;

  public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f06029b;

  public static final int notification_action_color_filter = 0x7f06029c;

  public static final int notification_icon_bg_color = 0x7f06029d;

  public static final int notification_material_background_media_default_color = 0x7f06029e;

  public static final int pitparent = 0x7f06029f;

  public static final int primary_dark_material_dark = 0x7f0602a0;

  public static final int primary_dark_material_light = 0x7f0602a1;

  public static final int primary_material_dark = 0x7f0602a2;

  public static final int primary_material_light = 0x7f0602a3;

  public static final int primary_text_default_material_dark = 0x7f0602a4;

  public static final int primary_text_default_material_light = 0x7f0602a5;

  public static final int primary_text_disabled_material_dark = 0x7f0602a6;

  public static final int primary_text_disabled_material_light = 0x7f0602a7;

  public static final int pubg = 0x7f0602a8;

  public static final int radiobutton_themeable_attribute_color = 0x7f0602a9;

  public static final int red = 0x7f0602aa;

  public static final int ripple_material_dark = 0x7f0602ab;

  public static final int ripple_material_light = 0x7f0602ac;

  public static final int secondary_text_default_material_dark = 0x7f0602ad;

  public static final int secondary_text_default_material_light = 0x7f0602ae;

  public static final int secondary_text_disabled_material_dark = 0x7f0602af;

  public static final int secondary_text_disabled_material_light = 0x7f0602b0;

  public static final int setcolor2 = 0x7f0602b1;

  public static final int smalltitle = 0x7f0602b2;

  public static final int switch_thumb_disabled_material_dark = 0x7f0602b3;

  public static final int switch_thumb_disabled_material_light = 0x7f0602b4;

  public static final int switch_thumb_material_dark = 0x7f0602b5;

  public static final int switch_thumb_material_light = 0x7f0602b6;

  public static final int switch_thumb_normal_material_dark = 0x7f0602b7;

  public static final int switch_thumb_normal_material_light = 0x7f0602b8;

  public static final int sync = 0x7f0602b9;

  public static final int tab_bg = 0x7f0602ba;

  public static final int test_color = 0x7f0602bb;

  public static final int test_mtrl_calendar_day = 0x7f0602bc;

  public static final int test_mtrl_calendar_day_selected = 0x7f0602bd;

  /**
   * The textColor_ names (entries 0x2be to 0x2c4) come before text_gray_dark (0x2c5) because
   * uppercase C (0x43) is lower than underscore (0x5f). For the same reason, textcolor at 0x2c7
   * follows them, since lowercase c (0x63) is higher than underscore.
   */
  public static final int textColor_actionsheet_msg = 0x7f0602be;

  public static final int textColor_actionsheet_title = 0x7f0602bf;

  public static final int textColor_alert_button_cancel = 0x7f0602c0;

  public static final int textColor_alert_button_destructive = 0x7f0602c1;

  public static final int textColor_alert_button_others = 0x7f0602c2;

  public static final int textColor_alert_msg = 0x7f0602c3;

  public static final int textColor_alert_title = 0x7f0602c4;

  public static final int text_gray_dark = 0x7f0602c5;

  public static final int text_gray_light = 0x7f0602c6;

  public static final int textcolor = 0x7f0602c7;

  public static final int textcolor2 = 0x7f0602c8;

  public static final int textcolor3 = 0x7f0602c9;

  public static final int textcolor4 = 0x7f0602ca;

  /**
   * textcolor9D takes entry 0x2cb, after textcolor4 at 0x2ca, because at the first differing
   * character '9' is higher than '4'.
   */
  public static final int textcolor9D = 0x7f0602cb;

  public static final int title_color = 0x7f0602cc;

  public static final int tooltip_background_dark = 0x7f0602cd;

  public static final int tooltip_background_light = 0x7f0602ce;

  public static final int transparent = 0x7f0602cf;

  /**
   * The ucrop_ names start at entry 0x2d0 = 720. They sort after transparent (0x2cf) because 'u'
   * is higher than 't'.
   */
  public static final int ucrop_color_active_aspect_ratio = 0x7f0602d0;

  public static final int ucrop_color_active_controls_color = 0x7f0602d1;

  public static final int ucrop_color_black = 0x7f0602d2;

  public static final int ucrop_color_blaze_orange = 0x7f0602d3;

  public static final int ucrop_color_crop_background = 0x7f0602d4;

  public static final int ucrop_color_default_crop_frame = 0x7f0602d5;

  public static final int ucrop_color_default_crop_grid = 0x7f0602d6;

  public static final int ucrop_color_default_dimmed = 0x7f0602d7;

  public static final int ucrop_color_default_logo = 0x7f0602d8;

  public static final int ucrop_color_ebony_clay = 0x7f0602d9;

  public static final int ucrop_color_heather = 0x7f0602da;

  public static final int ucrop_color_inactive_aspect_ratio = 0x7f0602db;

  public static final int ucrop_color_inactive_controls_color = 0x7f0602dc;

  public static final int ucrop_color_progress_wheel_line = 0x7f0602dd;

  public static final int ucrop_color_statusbar = 0x7f0602de;

  public static final int ucrop_color_toolbar = 0x7f0602df;

  public static final int ucrop_color_toolbar_widget = 0x7f0602e0;

  public static final int ucrop_color_white = 0x7f0602e1;

  public static final int ucrop_color_widget = 0x7f0602e2;

  public static final int ucrop_color_widget_active = 0x7f0602e3;

  public static final int ucrop_color_widget_background = 0x7f0602e4;

  public static final int ucrop_color_widget_rotate_angle = 0x7f0602e5;

  public static final int ucrop_color_widget_rotate_mid_line = 0x7f0602e6;

  public static final int ucrop_color_widget_text = 0x7f0602e7;

  public static final int ucrop_scale_text_view_selector = 0x7f0602e8;

  public static final int video_bg = 0x7f0602e9;

  public static final int viewbg = 0x7f0602ea;

  /**
   * white is the last entry, 0x2eb = 747, so the list holds 748 ids from 0 to 747. The next unused
   * index in this sequence is 0x2ec.
   */
  public static final int white = 0x7f0602eb;

  /**
   * The constructor is private and empty, so no instance can be made from outside the class. No
   * instance is ever needed, because every other member is a static constant.
   */
  private R$color() {}
}
