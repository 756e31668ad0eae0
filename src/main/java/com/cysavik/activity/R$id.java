/*
 * Holds one flat table of int identifier constants and no behaviour; apart from the fields there
 * is only a private constructor, so callers read the values statically, as in R$id.ALT. The values
 * form one unbroken run of consecutive integers from 2131296256 to 2131298182, laid out in
 * character-code order of the field names. As a result, uppercase-initial names come first, every
 * value is unique, and a value minus 2131296256 gives its position in that order. Each field is
 * static final with a literal initializer, so each is a compile-time constant that the Java
 * compiler copies into any class that reads it.
 */
package com.cysavik.activity;

/** Application resources identifiers. */
public final class R$id {

  /**
   * This is the base of the sequence. Every later constant equals 2131296256 plus its zero-based
   * position in the name order, so position equals value minus 2131296256. For example, edit_query
   * holds 2131296755, which is 499 above this value, so exactly 499 names sort before it. In
   * hexadecimal this base is 0x7F090000 and the last value, zero_corner_chip, is 0x7F090786. That
   * helps when a value printed in hex has to be matched against this table.
   */
  public static final int ALT = 2131296256;

  /**
   * Java names are case-sensitive, so AUTO and auto are two separate constants with different
   * values. This one is 2131296257 and auto is 2131296448, 191 apart because 190 names sort
   * between them. A reader who treats the two spellings as aliases will pick up the wrong number;
   * only the exact spelling selects a value.
   */
  public static final int AUTO = 2131296257;

  /**
   * The smallest value in the table is 2131296256 and every value is positive. An int holding 0 or
   * any negative number therefore equals none of these constants, and comparing such a value
   * against BLOCK (2131296258) or any other field can never match by accident.
   */
  public static final int BLOCK = 2131296258;

  /**
   * BOTH (2131296259) and lowercase both (2131296480) are distinct constants, as are BOTTOM and
   * bottom. Each of these lowercase twins sits 221 above its uppercase partner, because the same
   * block of names falls between the members of each pair.
   */
  public static final int BOTH = 2131296259;

  /**
   * BOTTOM sorts before BOTTOM_END and BOTTOM_START because a name that is a prefix of another
   * comes first. END precedes START because 'E' is below 'S'. The three values therefore run
   * 2131296260, 2131296261 and 2131296262, and the TOP trio further down repeats the same pattern.
   */
  public static final int BOTTOM = 2131296260;

  public static final int BOTTOM_END = 2131296261;

  public static final int BOTTOM_START = 2131296262;

  /**
   * Order is by character code, not by a case-insensitive dictionary order. 'O' (79) in
   * BOTTOM_START is below 'a' (97) in Back_RL, so every all-caps B name comes first and Back_RL
   * follows at 2131296263. A new name keeps values rising with position only if it is placed by
   * the same character-code rule.
   */
  public static final int Back_RL = 2131296263;

  public static final int Back_iv = 2131296264;

  public static final int Back_tv = 2131296265;

  public static final int BrandRL_RL = 2131296266;

  public static final int BrandRL_iv1 = 2131296267;

  public static final int BrandRL_iv2 = 2131296268;

  public static final int BrandRL_tv1 = 2131296269;

  public static final int BrandRL_tv2 = 2131296270;

  public static final int BrandRL_tv3 = 2131296271;

  public static final int BuyRL_L = 2131296272;

  public static final int BuyRL_tv = 2131296273;

  public static final int CTRL = 2131296274;

  public static final int DATA = 2131296275;

  public static final int DOWN = 2131296276;

  /**
   * Within one initial letter, all-caps names still precede mixed-case ones. DOWN (2131296276)
   * comes before DetailRL_iv (2131296277) because 'O' (79) is below 'e' (101) in the second
   * character, so Detail names do not sit beside DATA even though both start with 'D'.
   */
  public static final int DetailRL_iv = 2131296277;

  public static final int DetailRL_tv = 2131296278;

  public static final int DetailRL_tv1 = 2131296279;

  public static final int DetailRL_tv2 = 2131296280;

  /**
   * Detail_L follows DetailRL_tv2 rather than preceding it because '_' (95) is above 'R' (82). The
   * same rule puts Detail_L1, Detail_RL1 and Detail_RL2 after it at 2131296282 to 2131296284. An
   * underscore therefore does not gather related names together; it simply sorts as a high
   * character.
   */
  public static final int Detail_L = 2131296281;

  public static final int Detail_L1 = 2131296282;

  public static final int Detail_RL1 = 2131296283;

  public static final int Detail_RL2 = 2131296284;

  /**
   * FILL (2131296285) and lowercase fill (2131296799) are separate constants 514 apart. Lowercase
   * fill also neighbours fill_horizontal and fill_vertical, which have no uppercase twins, so the
   * exact, case-sensitive spelling is the only thing that selects a value.
   */
  public static final int FILL = 2131296285;

  public static final int FUNCTION = 2131296286;

  public static final int Flow_RL = 2131296287;

  public static final int Flow_iv = 2131296288;

  public static final int Flow_tv = 2131296289;

  public static final int GoodsBottom_L = 2131296290;

  /**
   * GoodsBottom_L precedes GoodsBrandRL because 'o' is below 'r'. The Goods names take the
   * unbroken run 2131296290 to 2131296296 only because nothing else in the table shares that
   * prefix. Their relative order comes purely from character codes.
   */
  public static final int GoodsBrandRL = 2131296291;

  public static final int GoodsBuyRL = 2131296292;

  public static final int GoodsDetailRL = 2131296293;

  public static final int GoodsHead_L = 2131296294;

  public static final int GoodsNameRL = 2131296295;

  public static final int GoodsSizeRL = 2131296296;

  public static final int HALF = 2131296297;

  public static final int Intro_RL = 2131296298;

  public static final int Intro_iv = 2131296299;

  public static final int Intro_tv = 2131296300;

  /**
   * LEFT (2131296301) and left (2131297085) differ by 784. They also have different neighbours:
   * LEFT is followed directly by META, while left is followed by leftCoverImageView and the other
   * left-prefixed names. Nearby values therefore say nothing about a twin's value.
   */
  public static final int LEFT = 2131296301;

  public static final int META = 2131296302;

  /**
   * NONE (2131296303) and none (2131297368) are 1065 apart, and NORMAL and normal are also 1065
   * apart. The gaps match because no name sorts between NONE and NORMAL, and none sorts between
   * none and normal.
   */
  public static final int NONE = 2131296303;

  public static final int NORMAL = 2131296304;

  /**
   * NO_DEBUG comes after NORMAL, not before NONE, because its third character '_' (95) is above
   * both 'N' (78) and 'R' (82). Its value, 2131296305, is one above NORMAL.
   */
  public static final int NO_DEBUG = 2131296305;

  /**
   * NameRL_iv starts the mixed-case N names after every all-caps one because 'a' (97) in the
   * second position is above 'O' (79). NameRL_iv through NameRL_tv3 cover 2131296306 to
   * 2131296309.
   */
  public static final int NameRL_iv = 2131296306;

  public static final int NameRL_tv1 = 2131296307;

  public static final int NameRL_tv2 = 2131296308;

  public static final int NameRL_tv3 = 2131296309;

  /**
   * RIGHT is at position 54 (2131296310 minus 2131296256), while lowercase right is at position
   * 1286 (2131297542). The two are 1232 apart, and unrelated spellings such as rightToLeft and
   * rlRight lie in the lowercase range, so lookups by spelling must be exact.
   */
  public static final int RIGHT = 2131296310;

  public static final int RL_T = 2131296311;

  public static final int RL_divide = 2131296312;

  public static final int RL_lookbook = 2131296313;

  public static final int RL_shop = 2131296314;

  /**
   * SCALE is at position 59 (2131296315) and scale at position 1354 (2131297610). Among the
   * lowercase names, scale is followed by scale_scroll_wheel and then screen, because a shorter
   * prefix sorts first.
   */
  public static final int SCALE = 2131296315;

  public static final int SELECT = 2131296316;

  public static final int SHIFT = 2131296317;

  public static final int SHOW_ALL = 2131296318;

  public static final int SHOW_PATH = 2131296319;

  public static final int SHOW_PROGRESS = 2131296320;

  public static final int STROKE = 2131296321;

  public static final int SYM = 2131296322;

  public static final int SizeRL_line = 2131296323;

  public static final int SizeRL_tv1 = 2131296324;

  public static final int SizeRL_tv2 = 2131296325;

  public static final int SizeRL_tv3 = 2131296326;

  public static final int SizeRL_tv4 = 2131296327;

  public static final int SizeRL_tv5 = 2131296328;

  public static final int SizeTL = 2131296329;

  /**
   * TOP, TOP_END and TOP_START repeat the BOTTOM pattern at 2131296330 to 2131296332, while
   * lowercase top is 2131297863, 1533 positions later. The all-caps trio must not be mixed up with
   * top, top_bar or top_layout.
   */
  public static final int TOP = 2131296330;

  public static final int TOP_END = 2131296331;

  public static final int TOP_START = 2131296332;

  /**
   * TRIANGLE (2131296333) and triangle (2131297911) are 1578 apart. TRIANGLE sorts after TOP_START
   * because 'R' follows 'O' in the second character.
   */
  public static final int TRIANGLE = 2131296333;

  /**
   * TitleTextView and titleTextView differ only in the case of the first letter, yet they hold
   * 2131296334 and 2131297852, which are 1518 apart. An edit that changes just that one letter
   * still compiles and silently switches to the other value.
   */
  public static final int TitleTextView = 2131296334;

  /**
   * UP is at position 79, the last uppercase-initial name, so exactly 80 names begin with an
   * uppercase letter. Its twin, up, is 2131298098, which is 1763 later.
   */
  public static final int UP = 2131296335;

  /**
   * accelerate is the first lowercase-initial name, at 2131296336 (position 80). Everything from
   * here to the end starts with a lowercase letter, because 'a' (97) is above every uppercase
   * letter (65 to 90).
   */
  public static final int accelerate = 2131296336;

  public static final int accessibility_action_clickable_span = 2131296337;

  /**
   * The accessibility_custom_action names 0 to 31 are ordered as strings, not as numbers, so their
   * values do not follow the number in the name. _0 is 2131296338, _1 is 2131296339, _10 is
   * 2131296340, and _2 is only 2131296350. Computing _n as _0 plus n fails: for n = 2 it gives
   * 2131296340, which is _10.
   */
  public static final int accessibility_custom_action_0 = 2131296338;

  public static final int accessibility_custom_action_1 = 2131296339;

  /**
   * _10 to _19 come right after _1 because they share its prefix and are longer. That gives them
   * 2131296340 to 2131296349, all ahead of _2.
   */
  public static final int accessibility_custom_action_10 = 2131296340;

  public static final int accessibility_custom_action_11 = 2131296341;

  public static final int accessibility_custom_action_12 = 2131296342;

  public static final int accessibility_custom_action_13 = 2131296343;

  public static final int accessibility_custom_action_14 = 2131296344;

  public static final int accessibility_custom_action_15 = 2131296345;

  public static final int accessibility_custom_action_16 = 2131296346;

  public static final int accessibility_custom_action_17 = 2131296347;

  public static final int accessibility_custom_action_18 = 2131296348;

  public static final int accessibility_custom_action_19 = 2131296349;

  /**
   * _2 (2131296350) is followed by _20 to _29 and then _3, _30 and _31, the same string pattern.
   * With no two-digit names left after that, _4 to _9 run consecutively at 2131296364 to
   * 2131296369.
   */
  public static final int accessibility_custom_action_2 = 2131296350;

  public static final int accessibility_custom_action_20 = 2131296351;

  public static final int accessibility_custom_action_21 = 2131296352;

  public static final int accessibility_custom_action_22 = 2131296353;

  public static final int accessibility_custom_action_23 = 2131296354;

  public static final int accessibility_custom_action_24 = 2131296355;

  public static final int accessibility_custom_action_25 = 2131296356;

  public static final int accessibility_custom_action_26 = 2131296357;

  public static final int accessibility_custom_action_27 = 2131296358;

  public static final int accessibility_custom_action_28 = 2131296359;

  public static final int accessibility_custom_action_29 = 2131296360;

  public static final int accessibility_custom_action_3 = 2131296361;

  public static final int accessibility_custom_action_30 = 2131296362;

  public static final int accessibility_custom_action_31 = 2131296363;

  public static final int accessibility_custom_action_4 = 2131296364;

  public static final int accessibility_custom_action_5 = 2131296365;

  public static final int accessibility_custom_action_6 = 2131296366;

  public static final int accessibility_custom_action_7 = 2131296367;

  public static final int accessibility_custom_action_8 = 2131296368;

  public static final int accessibility_custom_action_9 = 2131296369;

  /**
   * action0 (2131296370) comes before action_bar because '0' (48) is below '_' (95). It directly
   * follows accessibility_custom_action_9 because 'c' (99) is below 't' (116) in the third
   * character.
   */
  public static final int action0 = 2131296370;

  public static final int action_bar = 2131296371;

  public static final int action_bar_activity_content = 2131296372;

  public static final int action_bar_container = 2131296373;

  public static final int action_bar_root = 2131296374;

  public static final int action_bar_spinner = 2131296375;

  public static final int action_bar_subtitle = 2131296376;

  public static final int action_bar_title = 2131296377;

  public static final int action_container = 2131296378;

  public static final int action_context_bar = 2131296379;

  public static final int action_divider = 2131296380;

  public static final int action_image = 2131296381;

  public static final int action_menu_divider = 2131296382;

  public static final int action_menu_presenter = 2131296383;

  public static final int action_mode_bar = 2131296384;

  public static final int action_mode_bar_stub = 2131296385;

  public static final int action_mode_close_button = 2131296386;

  /**
   * Each field is static final and initialised with a literal, so it is a compile-time constant.
   * The Java compiler copies the number, here 2131296387, into every class that reads
   * action_settings, and that read does not initialise this class. A changed value therefore
   * reaches other classes only when they are recompiled.
   */
  public static final int action_settings = 2131296387;

  public static final int action_text = 2131296388;

  public static final int actions = 2131296389;

  public static final int activity_album = 2131296390;

  public static final int activity_chooser_view_content = 2131296391;

  public static final int activity_common = 2131296392;

  public static final int activity_follow_user = 2131296393;

  public static final int activity_height_weight = 2131296394;

  public static final int activity_message = 2131296395;

  public static final int activity_my = 2131296396;

  public static final int activity_my_favorite = 2131296397;

  /**
   * Being constant expressions, these fields are valid as case labels in a switch. Since all
   * values differ, two labels such as add (2131296398) and addShopcart_RL (2131296399) can never
   * collide in the same switch.
   */
  public static final int add = 2131296398;

  public static final int addShopcart_RL = 2131296399;

  public static final int addShopcart_tv = 2131296400;

  public static final int addShopcart_tv2 = 2131296401;

  public static final int addonTextView = 2131296402;

  public static final int afterDescendants = 2131296403;

  public static final int agreeTextView = 2131296404;

  public static final int agree_checkRL = 2131296405;

  public static final int agree_content = 2131296406;

  public static final int agree_footRL = 2131296407;

  public static final int agree_logo = 2131296408;

  public static final int agree_refuse = 2131296409;

  public static final int agree_sure = 2131296410;

  public static final int agree_sureLL = 2131296411;

  public static final int agree_tit = 2131296412;

  public static final int agree_tv = 2131296413;

  public static final int alertButtonListView = 2131296414;

  public static final int alertTitle = 2131296415;

  public static final int aligned = 2131296416;

  public static final int alipayRL = 2131296417;

  public static final int alipayTextView = 2131296418;

  public static final int alipay_L = 2131296419;

  public static final int alipay_okbtn = 2131296420;

  public static final int alipay_textview = 2131296421;

  /**
   * all (2131296422) precedes all_photoView and all_textview because a prefix sorts first.
   * all_photoView precedes all_photo_layout because 'V' (86) is below '_' (95), so similar names
   * are ordered by their first differing character only.
   */
  public static final int all = 2131296422;

  public static final int all_photoView = 2131296423;

  public static final int all_photo_layout = 2131296424;

  public static final int all_textview = 2131296425;

  public static final int allphoto_head = 2131296426;

  public static final int allphoto_recyclerView = 2131296427;

  public static final int always = 2131296428;

  public static final int alwaysScroll = 2131296429;

  public static final int amountView = 2131296430;

  public static final int animateToEnd = 2131296431;

  public static final int animateToStart = 2131296432;

  public static final int animation = 2131296433;

  public static final int annual_guide = 2131296434;

  public static final int annual_guideRecyclerView = 2131296435;

  public static final int annual_yearTextView = 2131296436;

  public static final int anyRtl = 2131296437;

  public static final int app_update_cancel = 2131296438;

  public static final int app_update_content = 2131296439;

  public static final int app_update_ok = 2131296440;

  public static final int apply_infolist = 2131296441;

  public static final int arc = 2131296442;

  public static final int asConfigured = 2131296443;

  public static final int async = 2131296444;

  public static final int attention_RL = 2131296445;

  public static final int attention_iv = 2131296446;

  public static final int attention_tv = 2131296447;

  public static final int auto = 2131296448;

  public static final int autoComplete = 2131296449;

  public static final int autoCompleteToEnd = 2131296450;

  public static final int autoCompleteToStart = 2131296451;

  /**
   * avatarImageView (2131296452) and avatar_imageview (2131296453) differ only by case and an
   * underscore, yet they are distinct adjacent values. The underscore form sorts second because
   * '_' (95) is above 'I' (73).
   */
  public static final int avatarImageView = 2131296452;

  public static final int avatar_imageview = 2131296453;

  public static final int back = 2131296454;

  /**
   * backIB and backImageButton hold 2131296455 and 2131296456; 'B' (66) is below 'm' (109), so the
   * shorter spelling comes first. Both follow back (2131296454), which is a prefix of each.
   */
  public static final int backIB = 2131296455;

  public static final int backImageButton = 2131296456;

  public static final int back_tiny = 2131296457;

  public static final int backgroundImageView = 2131296458;

  public static final int bank_account = 2131296459;

  public static final int barrier = 2131296460;

  public static final int baseline = 2131296461;

  public static final int bc_layout = 2131296462;

  public static final int bd_descTextView = 2131296463;

  public static final int bd_leftImageView = 2131296464;

  public static final int bd_leftRL = 2131296465;

  public static final int bd_lockImageView = 2131296466;

  public static final int bd_titTextView = 2131296467;

  public static final int bd_videoImageView = 2131296468;

  public static final int beforeDescendants = 2131296469;

  public static final int beginOnFirstDraw = 2131296470;

  public static final int beginning = 2131296471;

  public static final int big_tv_favrite_cnt = 2131296472;

  public static final int bind_phone_LL = 2131296473;

  public static final int bind_phone_desc = 2131296474;

  public static final int bind_phone_view = 2131296475;

  public static final int blocking = 2131296476;

  public static final int blocksDescendants = 2131296477;

  public static final int bold = 2131296478;

  public static final int bookmarkSwitch = 2131296479;

  /**
   * Lowercase both is at position 224 and BOTH at position 3. The 221 gap covers the 220 names
   * from BOTTOM through bookmarkSwitch plus the final step onto this one.
   */
  public static final int both = 2131296480;

  /**
   * bottom (2131296481) is followed by bottomCommonTabLayout and the other camel-case bottom names
   * before bottom_layout, because each of their next letters sorts below '_'. That places
   * bottom_layout at 2131296486, five above bottom.
   */
  public static final int bottom = 2131296481;

  public static final int bottomCommonTabLayout = 2131296482;

  public static final int bottomTitleTextView = 2131296483;

  public static final int bottomValueTextView = 2131296484;

  public static final int bottomWheelView = 2131296485;

  public static final int bottom_layout = 2131296486;

  public static final int bottom_progress = 2131296487;

  public static final int bottom_seek_progress = 2131296488;

  public static final int bounce = 2131296489;

  public static final int brand_RL = 2131296490;

  public static final int brand_RL_cover = 2131296491;

  public static final int brand_RL_name = 2131296492;

  public static final int brand_RL_story = 2131296493;

  public static final int brand_summary = 2131296494;

  public static final int brand_summary_quote = 2131296495;

  public static final int brightness_progressbar = 2131296496;

  /**
   * btnDecrease (2131296497) and btnIncrease (2131296498) are adjacent only because no name falls
   * between 'D' and 'I' after the shared prefix. Adjacency here is a consequence of spelling
   * alone.
   */
  public static final int btnDecrease = 2131296497;

  public static final int btnIncrease = 2131296498;

  public static final int btn_back = 2131296499;

  public static final int btn_delete = 2131296500;

  public static final int btn_keep = 2131296501;

  public static final int btn_navbar = 2131296502;

  public static final int btn_review = 2131296503;

  public static final int btn_right = 2131296504;

  public static final int btn_see = 2131296505;

  public static final int btn_select = 2131296506;

  public static final int btn_sync = 2131296507;

  public static final int btn_sync_stop = 2131296508;

  public static final int buttonPanel = 2131296509;

  /**
   * button_100 sorts before button_30 because '1' (49) is below '3' (51), not because of the
   * numbers 100 and 30. Their values are 2131296510 and 2131296511, and button_free follows at
   * 2131296512 because letters sort above digits.
   */
  public static final int button_100 = 2131296510;

  public static final int button_30 = 2131296511;

  public static final int button_free = 2131296512;

  public static final int buyButton = 2131296513;

  public static final int buy_vip_LL = 2131296514;

  public static final int buy_vip_cancel = 2131296515;

  public static final int buy_vip_hint = 2131296516;

  public static final int buy_vip_now = 2131296517;

  public static final int bv_bottom = 2131296518;

  public static final int cafeImageView = 2131296519;

  public static final int cafeTextView = 2131296520;

  public static final int calendar = 2131296521;

  public static final int calendarCenter = 2131296522;

  public static final int calendarLeft = 2131296523;

  public static final int calendarRight = 2131296524;

  /**
   * cancel, cancelButton, cancel_action and cancel_button take four consecutive values, 2131296525
   * to 2131296528. cancelButton and cancel_button are separate constants two apart, so an
   * underscore in the spelling matters as much as case.
   */
  public static final int cancel = 2131296525;

  public static final int cancelButton = 2131296526;

  public static final int cancel_action = 2131296527;

  public static final int cancel_button = 2131296528;

  public static final int cardView = 2131296529;

  public static final int cartdot_imageview = 2131296530;

  public static final int cash_amount = 2131296531;

  public static final int cash_hint = 2131296532;

  public static final int cash_record_fee = 2131296533;

  public static final int cash_record_info = 2131296534;

  public static final int cash_record_list = 2131296535;

  public static final int cash_record_time = 2131296536;

  public static final int cash_record_view = 2131296537;

  public static final int cash_tv1 = 2131296538;

  public static final int cash_tv2 = 2131296539;

  public static final int categoryListView = 2131296540;

  public static final int category_RL = 2131296541;

  public static final int center = 2131296542;

  public static final int centerCrop = 2131296543;

  public static final int centerInside = 2131296544;

  public static final int center_horizontal = 2131296545;

  public static final int center_vertical = 2131296546;

  public static final int chain = 2131296547;

  public static final int chains = 2131296548;

  public static final int chat_add_photo = 2131296549;

  /**
   * checkbox (2131296550) precedes checked (2131296551) because 'b' is below 'e' at the sixth
   * character. unchecked is far away at 2131298092, so the two state names are not neighbours and
   * do not form a range.
   */
  public static final int checkbox = 2131296550;

  public static final int checked = 2131296551;

  /**
   * chip, chip1, chip2, chip3 and chip_group run from 2131296552 to 2131296556. Here the digit
   * suffixes match numeric order only because each is a single digit.
   */
  public static final int chip = 2131296552;

  public static final int chip1 = 2131296553;

  public static final int chip2 = 2131296554;

  public static final int chip3 = 2131296555;

  public static final int chip_group = 2131296556;

  public static final int choseAll = 2131296557;

  public static final int choseAll_text = 2131296558;

  public static final int chose_agree = 2131296559;

  public static final int chose_agree_bt = 2131296560;

  public static final int chose_express_list = 2131296561;

  public static final int chose_express_name = 2131296562;

  public static final int chose_goods = 2131296563;

  public static final int chose_goods_RL = 2131296564;

  public static final int chose_goods_bt = 2131296565;

  public static final int chose_welfare_cancel = 2131296566;

  public static final int chose_welfare_ok = 2131296567;

  public static final int chronometer = 2131296568;

  public static final int circle = 2131296569;

  public static final int circle_center = 2131296570;

  public static final int city_row_layout = 2131296571;

  /**
   * cl (2131296572) precedes every cl_ name because a name sorts before any longer name it is a
   * prefix of.
   */
  public static final int cl = 2131296572;

  public static final int cl_album_action = 2131296573;

  public static final int cl_ali = 2131296574;

  public static final int cl_bubble = 2131296575;

  public static final int cl_fav_item = 2131296576;

  public static final int cl_input = 2131296577;

  public static final int cl_layout = 2131296578;

  public static final int cl_middle = 2131296579;

  public static final int cl_pay = 2131296580;

  public static final int cl_rapid_layout = 2131296581;

  public static final int cl_renew = 2131296582;

  public static final int cl_root = 2131296583;

  public static final int cl_search = 2131296584;

  public static final int cl_tool = 2131296585;

  public static final int cl_top_bar = 2131296586;

  public static final int cl_weixin = 2131296587;

  public static final int clamp = 2131296588;

  public static final int clearButton = 2131296589;

  public static final int clear_text = 2131296590;

  public static final int clip_horizontal = 2131296591;

  public static final int clip_vertical = 2131296592;

  public static final int clockwise = 2131296593;

  public static final int closeImageButton = 2131296594;

  public static final int closeTextView = 2131296595;

  public static final int cntTv = 2131296596;

  public static final int collapseActionView = 2131296597;

  public static final int colorRecyclerView = 2131296598;

  public static final int colorSqure = 2131296599;

  public static final int colorTextView = 2131296600;

  public static final int color_picker_root = 2131296601;

  public static final int common_desc_webview = 2131296602;

  public static final int common_item_txt1 = 2131296603;

  public static final int common_item_txt2 = 2131296604;

  public static final int compress = 2131296605;

  public static final int confirm_button = 2131296606;

  public static final int constraintLayout = 2131296607;

  public static final int constraintLayout1 = 2131296608;

  public static final int contact_choose_list = 2131296609;

  public static final int contact_choose_textview = 2131296610;

  public static final int contact_choose_textview2 = 2131296611;

  public static final int contact_choose_textview3 = 2131296612;

  public static final int contact_editText = 2131296613;

  public static final int contact_editText2 = 2131296614;

  public static final int contact_editText3 = 2131296615;

  public static final int contact_editText4 = 2131296616;

  public static final int contact_editText5 = 2131296617;

  public static final int contact_edit_arrow = 2131296618;

  public static final int contact_line1 = 2131296619;

  public static final int contact_line2 = 2131296620;

  public static final int contact_line3 = 2131296621;

  public static final int contact_line4 = 2131296622;

  public static final int contact_line5 = 2131296623;

  public static final int contact_service = 2131296624;

  public static final int container = 2131296625;

  public static final int content = 2131296626;

  public static final int contentLayout = 2131296627;

  public static final int contentPanel = 2131296628;

  public static final int contentTextView = 2131296629;

  public static final int contentTextView_more = 2131296630;

  public static final int contentTextView_tag = 2131296631;

  public static final int content_contact_edit = 2131296632;

  public static final int content_container = 2131296633;

  public static final int contiguous = 2131296634;

  public static final int controls_shadow = 2131296635;

  public static final int controls_wrapper = 2131296636;

  public static final int cookbook_head_lineview = 2131296637;

  public static final int coordinator = 2131296638;

  public static final int copy_text = 2131296639;

  public static final int cos = 2131296640;

  public static final int countTextView = 2131296641;

  public static final int count_L = 2131296642;

  public static final int counterclockwise = 2131296643;

  public static final int couponListView = 2131296644;

  public static final int coupon_btn = 2131296645;

  public static final int coupon_code = 2131296646;

  public static final int coupon_use_conditions = 2131296647;

  public static final int coupon_use_validity = 2131296648;

  public static final int coverImageView = 2131296649;

  /**
   * coverImageView is 2131296649. coverImageView1 to coverImageView3 follow at 2131296650 to
   * 2131296652, then coverView at 2131296653, because 'I' (73) is below 'V' (86).
   */
  public static final int coverImageView1 = 2131296650;

  public static final int coverImageView2 = 2131296651;

  public static final int coverImageView3 = 2131296652;

  public static final int coverView = 2131296653;

  public static final int ctl_favorite_tablayout = 2131296654;

  public static final int ctl_tablayout = 2131296655;

  public static final int current = 2131296656;

  public static final int custom = 2131296657;

  public static final int customPanel = 2131296658;

  public static final int customer_iv = 2131296659;

  public static final int customer_tv = 2131296660;

  public static final int cut = 2131296661;

  public static final int cut_text = 2131296662;

  public static final int date_picker_actions = 2131296663;

  public static final int decelerate = 2131296664;

  public static final int decelerateAndComplete = 2131296665;

  public static final int decor_content_parent = 2131296666;

  public static final int defaultPosition = 2131296667;

  public static final int default_activity_button = 2131296668;

  public static final int deltaRelative = 2131296669;

  public static final int descTextView = 2131296670;

  public static final int descView = 2131296671;

  public static final int design_bottom_sheet = 2131296672;

  public static final int design_menu_item_action_area = 2131296673;

  public static final int design_menu_item_action_area_stub = 2131296674;

  public static final int design_menu_item_text = 2131296675;

  public static final int design_navigation_view = 2131296676;

  public static final int designer_brandname = 2131296677;

  public static final int designer_brands = 2131296678;

  public static final int designer_brands_tit = 2131296679;

  public static final int designer_homeListView = 2131296680;

  public static final int designer_income_text1 = 2131296681;

  public static final int designer_item1_tit = 2131296682;

  public static final int designer_item2_LL = 2131296683;

  public static final int designer_item2_tit1 = 2131296684;

  public static final int designer_item2_tit2 = 2131296685;

  public static final int designer_item2_val1 = 2131296686;

  public static final int designer_item2_val2 = 2131296687;

  public static final int designer_item2_view1 = 2131296688;

  public static final int designer_item3_LL = 2131296689;

  public static final int designer_item3_tit = 2131296690;

  public static final int designer_orderListView = 2131296691;

  public static final int designer_orderTabLayout = 2131296692;

  public static final int designer_order_goodslist = 2131296693;

  public static final int designer_order_goodslist_L = 2131296694;

  public static final int designer_order_no = 2131296695;

  public static final int designer_order_status = 2131296696;

  public static final int designer_orderinfo_listview = 2131296697;

  public static final int designer_photo = 2131296698;

  public static final int designer_photo_close = 2131296699;

  public static final int designer_photo_rl = 2131296700;

  public static final int designer_step2_edtit1 = 2131296701;

  public static final int designer_step2_edtit2 = 2131296702;

  public static final int designer_step2_sure = 2131296703;

  public static final int designer_step2_tit1 = 2131296704;

  public static final int designer_step2_tit2 = 2131296705;

  public static final int designer_step2_val1 = 2131296706;

  public static final int designer_step2_val2 = 2131296707;

  public static final int designer_step2_val3 = 2131296708;

  public static final int designer_step2_val4 = 2131296709;

  public static final int designer_withdraw_cash = 2131296710;

  public static final int designer_withdraw_deposit = 2131296711;

  public static final int deviceListView = 2131296712;

  public static final int device_manager_act = 2131296713;

  public static final int device_name = 2131296714;

  public static final int device_nav = 2131296715;

  public static final int dftimeline_head = 2131296716;

  public static final int dgv_edit = 2131296717;

  public static final int dialog_button = 2131296718;

  public static final int dimensions = 2131296719;

  public static final int direct = 2131296720;

  public static final int disableHome = 2131296721;

  public static final int disablePostScroll = 2131296722;

  public static final int disableScroll = 2131296723;

  public static final int disabled = 2131296724;

  public static final int disjoint = 2131296725;

  public static final int district_choose_nav_button1 = 2131296726;

  public static final int district_choose_nav_button2 = 2131296727;

  public static final int divider_line = 2131296728;

  public static final int divider_line2 = 2131296729;

  public static final int dl_mune = 2131296730;

  public static final int document_webview = 2131296731;

  public static final int dot_imageview = 2131296732;

  public static final int download_album_tv = 2131296733;

  public static final int download_tit = 2131296734;

  public static final int dragDown = 2131296735;

  public static final int dragEnd = 2131296736;

  public static final int dragLeft = 2131296737;

  public static final int dragRight = 2131296738;

  public static final int dragStart = 2131296739;

  public static final int dragUp = 2131296740;

  public static final int drag_gridview_image = 2131296741;

  public static final int drag_image = 2131296742;

  public static final int draweeView = 2131296743;

  public static final int dropdown_editable = 2131296744;

  public static final int dropdown_menu = 2131296745;

  public static final int dropdown_noneditable = 2131296746;

  public static final int duration_image_tip = 2131296747;

  public static final int duration_progressbar = 2131296748;

  public static final int easeIn = 2131296749;

  public static final int easeInOut = 2131296750;

  public static final int easeOut = 2131296751;

  public static final int edit_L = 2131296752;

  public static final int edit_num_RL = 2131296753;

  public static final int edit_num_tv = 2131296754;

  /**
   * No number is left unused between neighbours. A new constant spelled to sort between
   * edit_num_tv (2131296754) and edit_query (2131296755) could not keep values in name order
   * without raising edit_query and every later value by one.
   */
  public static final int edit_query = 2131296755;

  public static final int edit_size_RL = 2131296756;

  public static final int edit_size_tv = 2131296757;

  public static final int edittext_dropdown_editable = 2131296758;

  public static final int edittext_dropdown_noneditable = 2131296759;

  public static final int effecttive_text = 2131296760;

  public static final int elastic = 2131296761;

  public static final int enable_service_text = 2131296762;

  public static final int end = 2131296763;

  public static final int endToStart = 2131296764;

  public static final int end_padder = 2131296765;

  public static final int enterAlways = 2131296766;

  public static final int enterAlwaysCollapsed = 2131296767;

  public static final int et_brand = 2131296768;

  public static final int et_comment = 2131296769;

  public static final int et_content = 2131296770;

  public static final int et_des = 2131296771;

  public static final int et_email = 2131296772;

  public static final int et_html = 2131296773;

  public static final int et_linktype = 2131296774;

  public static final int et_name = 2131296775;

  public static final int et_password = 2131296776;

  public static final int et_reply = 2131296777;

  public static final int et_reset_code = 2131296778;

  public static final int et_reset_email = 2131296779;

  public static final int et_reset_pwd = 2131296780;

  public static final int et_search = 2131296781;

  public static final int et_shop = 2131296782;

  public static final int et_title = 2131296783;

  public static final int et_txt = 2131296784;

  public static final int et_user_email = 2131296785;

  public static final int et_user_name = 2131296786;

  public static final int et_user_pwd = 2131296787;

  public static final int ex_header = 2131296788;

  public static final int exitUntilCollapsed = 2131296789;

  public static final int expand_activities_button = 2131296790;

  public static final int expanded_menu = 2131296791;

  public static final int express_name = 2131296792;

  public static final int express_no = 2131296793;

  public static final int f_create_lookbook = 2131296794;

  public static final int fade = 2131296795;

  public static final int favButton = 2131296796;

  public static final int fav_iv = 2131296797;

  public static final int fav_tv = 2131296798;

  /**
   * Lowercase fill is at position 543 and is followed by fill_horizontal and fill_vertical. filled
   * (2131296802) comes after fill_vertical because '_' (95) is below 'e' (101).
   */
  public static final int fill = 2131296799;

  public static final int fill_horizontal = 2131296800;

  public static final int fill_vertical = 2131296801;

  public static final int filled = 2131296802;

  public static final int firstStrong = 2131296803;

  public static final int fitCenter = 2131296804;

  public static final int fitEnd = 2131296805;

  public static final int fitStart = 2131296806;

  public static final int fitToContents = 2131296807;

  public static final int fitXY = 2131296808;

  public static final int fix_head = 2131296809;

  public static final int fix_head1 = 2131296810;

  public static final int fixed = 2131296811;

  public static final int fl = 2131296812;

  public static final int fl_avatar = 2131296813;

  public static final int fl_content = 2131296814;

  public static final int fl_inner = 2131296815;

  public static final int fl_main = 2131296816;

  public static final int flagImageView = 2131296817;

  public static final int flip = 2131296818;

  public static final int floating = 2131296819;

  public static final int floatingActionButton2 = 2131296820;

  public static final int follow_left_textview = 2131296821;

  public static final int follow_left_textview_two = 2131296822;

  public static final int follow_number_textview = 2131296823;

  public static final int follow_right_arrow = 2131296824;

  public static final int follow_trend_lock = 2131296825;

  public static final int forever = 2131296826;

  public static final int fragment_container = 2131296827;

  public static final int fragment_container_view_tag = 2131296828;

  public static final int fragment_item_content = 2131296829;

  public static final int fragment_item_title = 2131296830;

  public static final int fragment_view_pager = 2131296831;

  public static final int frameTv = 2131296832;

  public static final int fullscreen = 2131296833;

  public static final int fullscreen_header = 2131296834;

  public static final int g_cover_RL = 2131296835;

  public static final int g_videoImageView = 2131296836;

  public static final int gflagTextView = 2131296837;

  public static final int ghost_view = 2131296838;

  public static final int ghost_view_holder = 2131296839;

  public static final int gifView = 2131296840;

  public static final int gl_mid = 2131296841;

  public static final int glide_custom_view_target_tag = 2131296842;

  /**
   * gone (2131296843), invisible (2131296971) and visible (2131298157) sit far apart because order
   * is alphabetical. They are not a contiguous range, so testing whether a value lies between gone
   * and visible would also accept hundreds of unrelated constants.
   */
  public static final int gone = 2131296843;

  public static final int goodsCustomer_RL = 2131296844;

  public static final int goodsFav_RL = 2131296845;

  public static final int goodsListView = 2131296846;

  public static final int goods_bar = 2131296847;

  public static final int goods_bar_layout = 2131296848;

  public static final int goods_desc = 2131296849;

  public static final int goods_divider = 2131296850;

  public static final int goods_l = 2131296851;

  public static final int goods_l_coverlist = 2131296852;

  public static final int goods_l_desc = 2131296853;

  public static final int goods_l_num = 2131296854;

  public static final int goods_l_tit = 2131296855;

  public static final int goods_listView = 2131296856;

  public static final int goods_rec_desc = 2131296857;

  public static final int goods_thumb1 = 2131296858;

  public static final int goods_thumb2 = 2131296859;

  public static final int goods_thumb3 = 2131296860;

  public static final int goodsnameTextView = 2131296861;

  public static final int graph = 2131296862;

  public static final int graph_wrap = 2131296863;

  public static final int gravity = 2131296864;

  public static final int gridview = 2131296865;

  public static final int group_divider = 2131296866;

  public static final int groups = 2131296867;

  public static final int guideCoverImageView = 2131296868;

  public static final int guideInfoTextView = 2131296869;

  public static final int guideTitleTextView = 2131296870;

  public static final int guide_RL = 2131296871;

  public static final int guide_list_gridview = 2131296872;

  public static final int guideline = 2131296873;

  public static final int guideline2 = 2131296874;

  public static final int gv_area = 2131296875;

  public static final int gv_calendar_layout = 2131296876;

  public static final int gv_color = 2131296877;

  public static final int gv_details = 2131296878;

  public static final int gv_lookbook = 2131296879;

  public static final int gv_select = 2131296880;

  public static final int half_year_L = 2131296881;

  public static final int half_year_origin_price = 2131296882;

  public static final int half_year_price = 2131296883;

  public static final int half_year_tv = 2131296884;

  public static final int hardware = 2131296885;

  public static final int head_searchEditText = 2131296886;

  public static final int head_search_cancelButton = 2131296887;

  public static final int head_search_ico = 2131296888;

  public static final int header_author_textview = 2131296889;

  public static final int header_avatar_imageview = 2131296890;

  public static final int header_content_textview = 2131296891;

  public static final int header_img = 2131296892;

  public static final int header_linenear = 2131296893;

  public static final int header_textview = 2131296894;

  public static final int header_title = 2131296895;

  public static final int header_title_textview = 2131296896;

  public static final int hideable = 2131296897;

  public static final int high = 2131296898;

  public static final int hintInfo_RL = 2131296899;

  public static final int hintInfo_close = 2131296900;

  public static final int hintInfo_iv = 2131296901;

  public static final int hintInfo_text1 = 2131296902;

  public static final int hintInfo_text2 = 2131296903;

  public static final int hintInfo_text3 = 2131296904;

  public static final int hintLL = 2131296905;

  public static final int hintTv = 2131296906;

  public static final int hint_RL = 2131296907;

  public static final int home = 2131296908;

  /**
   * home, homeAsUp and homeRL are 2131296908 to 2131296910. 'A' (65) sorts below 'R' (82), so
   * homeAsUp precedes homeRL.
   */
  public static final int homeAsUp = 2131296909;

  public static final int homeRL = 2131296910;

  public static final int honorRequest = 2131296911;

  public static final int horizontal = 2131296912;

  public static final int hvp_lookbook_items = 2131296913;

  public static final int hw_linearlayout = 2131296914;

  public static final int ib_back_btn = 2131296915;

  public static final int ib_close = 2131296916;

  public static final int ib_search = 2131296917;

  public static final int ibtn_back = 2131296918;

  public static final int ibtn_browse = 2131296919;

  public static final int ibtn_calendar = 2131296920;

  public static final int ibtn_close = 2131296921;

  public static final int ibtn_del = 2131296922;

  public static final int ibtn_download = 2131296923;

  public static final int ibtn_favrite = 2131296924;

  public static final int ibtn_favrite_bg = 2131296925;

  public static final int ibtn_goods = 2131296926;

  public static final int ibtn_load = 2131296927;

  public static final int ibtn_more = 2131296928;

  public static final int ibtn_mune = 2131296929;

  public static final int ibtn_photo = 2131296930;

  public static final int ibtn_search = 2131296931;

  public static final int ibtn_share = 2131296932;

  public static final int ibtn_txt = 2131296933;

  public static final int ibtn_video = 2131296934;

  public static final int ic_brand = 2131296935;

  public static final int icon = 2131296936;

  public static final int icon_group = 2131296937;

  public static final int ifContentScrolls = 2131296938;

  public static final int ifRoom = 2131296939;

  public static final int ignore = 2131296940;

  public static final int ignoreRequest = 2131296941;

  public static final int image = 2131296942;

  public static final int imageButton = 2131296943;

  public static final int imageView = 2131296944;

  public static final int imageView2 = 2131296945;

  public static final int imageView3 = 2131296946;

  public static final int imageView4 = 2131296947;

  public static final int imageView5 = 2131296948;

  /**
   * imageView2 to imageView5 follow imageView (2131296944), and imageView8 comes directly after
   * imageView5 at 2131296949. The names skip 6 and 7 but the values have no gap, so the digit in a
   * name cannot be used to derive its value.
   */
  public static final int imageView8 = 2131296949;

  public static final int image_view_crop = 2131296950;

  public static final int image_view_logo = 2131296951;

  public static final int image_view_state_aspect_ratio = 2131296952;

  public static final int image_view_state_rotate = 2131296953;

  public static final int image_view_state_scale = 2131296954;

  public static final int imgCycle = 2131296955;

  public static final int immersion_fits_layout_overlap = 2131296956;

  public static final int immersion_navigation_bar_view = 2131296957;

  public static final int immersion_status_bar_view = 2131296958;

  public static final int inc_0 = 2131296959;

  public static final int include_header = 2131296960;

  public static final int include_nav_bar = 2131296961;

  public static final int info = 2131296962;

  public static final int infoTextView = 2131296963;

  public static final int infoView = 2131296964;

  public static final int info_text = 2131296965;

  public static final int inherit = 2131296966;

  public static final int input_editview = 2131296967;

  public static final int input_textedit = 2131296968;

  public static final int insideInset = 2131296969;

  public static final int insideOverlay = 2131296970;

  public static final int invisible = 2131296971;

  public static final int invite_copy_link = 2131296972;

  public static final int invite_go = 2131296973;

  public static final int invite_icon = 2131296974;

  public static final int invite_layout = 2131296975;

  public static final int invite_share_quan = 2131296976;

  public static final int invite_share_weibo = 2131296977;

  public static final int invite_share_weixin = 2131296978;

  public static final int invite_textview = 2131296979;

  public static final int inward = 2131296980;

  public static final int italic = 2131296981;

  public static final int item1_edit = 2131296982;

  public static final int item1_iv1 = 2131296983;

  public static final int item1_iv2 = 2131296984;

  public static final int item1_iv3 = 2131296985;

  public static final int item1_iv4 = 2131296986;

  public static final int item1_rl1 = 2131296987;

  public static final int item1_rl2 = 2131296988;

  public static final int item1_text1 = 2131296989;

  public static final int item1_text2 = 2131296990;

  public static final int item1_view1 = 2131296991;

  public static final int item1_view2 = 2131296992;

  public static final int item1_view3 = 2131296993;

  public static final int item1_view4 = 2131296994;

  public static final int item2_text1 = 2131296995;

  public static final int item2_text2 = 2131296996;

  public static final int item2_text3 = 2131296997;

  public static final int item2_view1 = 2131296998;

  public static final int item3_L = 2131296999;

  public static final int item3_iv1 = 2131297000;

  public static final int item3_text1 = 2131297001;

  public static final int item3_text3 = 2131297002;

  public static final int item3_text4 = 2131297003;

  public static final int item4_iv1 = 2131297004;

  public static final int item4_iv2 = 2131297005;

  public static final int item4_text1 = 2131297006;

  public static final int item4_text2 = 2131297007;

  public static final int item4_view1 = 2131297008;

  public static final int item4_view2 = 2131297009;

  public static final int itemRl = 2131297010;

  public static final int item_arrow = 2131297011;

  public static final int item_content3 = 2131297012;

  public static final int item_coupon_efftive_layout = 2131297013;

  public static final int item_coupon_money = 2131297014;

  public static final int item_dot_imageview = 2131297015;

  public static final int item_imageview = 2131297016;

  public static final int item_itRL = 2131297017;

  public static final int item_photo = 2131297018;

  public static final int item_pop_trendlist_text = 2131297019;

  public static final int item_searchlist_t1_text = 2131297020;

  public static final int item_searchlist_t2_text = 2131297021;

  public static final int item_shop_view = 2131297022;

  public static final int item_textview = 2131297023;

  public static final int item_textview1 = 2131297024;

  public static final int item_textview_tag = 2131297025;

  public static final int item_touch_helper_previous_elevation = 2131297026;

  /**
   * iv_0, iv_1, iv_10 and iv_8 occupy 2131297027 to 2131297030 in string order, so iv_10 sits
   * between iv_1 and iv_8. Building the value from the numeric suffix would be wrong for iv_10 and
   * iv_8.
   */
  public static final int iv_0 = 2131297027;

  public static final int iv_1 = 2131297028;

  public static final int iv_10 = 2131297029;

  public static final int iv_8 = 2131297030;

  public static final int iv_arrow = 2131297031;

  public static final int iv_attention = 2131297032;

  public static final int iv_avatar = 2131297033;

  public static final int iv_bg = 2131297034;

  public static final int iv_check = 2131297035;

  public static final int iv_checked = 2131297036;

  public static final int iv_clean = 2131297037;

  public static final int iv_cover = 2131297038;

  public static final int iv_dot = 2131297039;

  public static final int iv_down = 2131297040;

  public static final int iv_fmsg = 2131297041;

  public static final int iv_gender = 2131297042;

  public static final int iv_good = 2131297043;

  public static final int iv_heart = 2131297044;

  public static final int iv_icon = 2131297045;

  public static final int iv_left_avatar = 2131297046;

  public static final int iv_load = 2131297047;

  public static final int iv_loading = 2131297048;

  public static final int iv_lock = 2131297049;

  public static final int iv_logo = 2131297050;

  public static final int iv_more = 2131297051;

  public static final int iv_msg = 2131297052;

  public static final int iv_msg_cnt = 2131297053;

  public static final int iv_notif = 2131297054;

  public static final int iv_on = 2131297055;

  public static final int iv_ophoto = 2131297056;

  public static final int iv_photo = 2131297057;

  public static final int iv_progess = 2131297058;

  public static final int iv_right_avatar = 2131297059;

  public static final int iv_savatar = 2131297060;

  public static final int iv_search = 2131297061;

  public static final int iv_selected = 2131297062;

  public static final int iv_synchro = 2131297063;

  public static final int iv_tab_icon = 2131297064;

  public static final int iv_thumb = 2131297065;

  public static final int iv_video = 2131297066;

  public static final int iv_vip = 2131297067;

  public static final int jumpToEnd = 2131297068;

  public static final int jumpToStart = 2131297069;

  public static final int keywordRecyclerView = 2131297070;

  public static final int keywordRecyclerView2 = 2131297071;

  public static final int kwTextView = 2131297072;

  public static final int labeled = 2131297073;

  public static final int layout = 2131297074;

  public static final int layout_Text = 2131297075;

  public static final int layout_aspect_ratio = 2131297076;

  public static final int layout_bottom = 2131297077;

  public static final int layout_rotate_wheel = 2131297078;

  public static final int layout_scale_wheel = 2131297079;

  public static final int layout_top = 2131297080;

  public static final int lb_view = 2131297081;

  public static final int lb_view1 = 2131297082;

  public static final int ld_bottom_line = 2131297083;

  public static final int ld_done_button = 2131297084;

  public static final int left = 2131297085;

  public static final int leftCoverImageView = 2131297086;

  public static final int leftDescTextView = 2131297087;

  public static final int leftImageView = 2131297088;

  public static final int leftInfoTextView = 2131297089;

  public static final int leftPhotoCoverImageView = 2131297090;

  public static final int leftRL = 2131297091;

  public static final int leftTextView = 2131297092;

  public static final int leftTitleTextView = 2131297093;

  public static final int leftToRight = 2131297094;

  public static final int left_button = 2131297095;

  public static final int left_item = 2131297096;

  public static final int left_sliding_tab = 2131297097;

  public static final int line1 = 2131297098;

  public static final int line3 = 2131297099;

  public static final int line_left_view = 2131297100;

  public static final int line_right_view = 2131297101;

  public static final int linear = 2131297102;

  public static final int linearLayout2 = 2131297103;

  public static final int linearLayout3 = 2131297104;

  public static final int linearLayout4 = 2131297105;

  /**
   * list, listMode, list_item and listview run from 2131297106 to 2131297109. 'M' (77) is below
   * '_' (95), which is below 'v' (118), so camel-case and underscore forms of similar names
   * interleave.
   */
  public static final int list = 2131297106;

  public static final int listMode = 2131297107;

  public static final int list_item = 2131297108;

  public static final int listview = 2131297109;

  public static final int listview_footview_progressbar = 2131297110;

  public static final int listview_footview_textview = 2131297111;

  public static final int litview_footview = 2131297112;

  public static final int liveTextView = 2131297113;

  public static final int live_tag = 2131297114;

  public static final int ll_0 = 2131297115;

  public static final int ll_a = 2131297116;

  public static final int ll_answer = 2131297117;

  public static final int ll_bottom = 2131297118;

  public static final int ll_brand = 2131297119;

  public static final int ll_buttom = 2131297120;

  public static final int ll_category = 2131297121;

  public static final int ll_container = 2131297122;

  public static final int ll_footer = 2131297123;

  public static final int ll_half_year = 2131297124;

  public static final int ll_hos = 2131297125;

  public static final int ll_hot = 2131297126;

  public static final int ll_live = 2131297127;

  public static final int ll_live_cnt = 2131297128;

  public static final int ll_load = 2131297129;

  public static final int ll_lookbook = 2131297130;

  public static final int ll_menu_container = 2131297131;

  public static final int ll_menus = 2131297132;

  public static final int ll_middle = 2131297133;

  public static final int ll_nodata = 2131297134;

  public static final int ll_nodate = 2131297135;

  public static final int ll_offline = 2131297136;

  public static final int ll_one_year = 2131297137;

  public static final int ll_pdes = 2131297138;

  public static final int ll_privacy_links = 2131297139;

  public static final int ll_rapid = 2131297140;

  public static final int ll_reply = 2131297141;

  public static final int ll_root = 2131297142;

  public static final int ll_setting = 2131297143;

  public static final int ll_shop = 2131297144;

  public static final int ll_shop_cnt = 2131297145;

  public static final int ll_support_us = 2131297146;

  public static final int ll_sync = 2131297147;

  public static final int ll_tab = 2131297148;

  public static final int ll_tap = 2131297149;

  public static final int ll_top = 2131297150;

  public static final int ll_topic = 2131297151;

  public static final int ll_trend = 2131297152;

  public static final int loAlertButtons = 2131297153;

  public static final int loAlertHeader = 2131297154;

  public static final int load_info_text = 2131297155;

  public static final int loading = 2131297156;

  public static final int locale = 2131297157;

  public static final int lockImageView = 2131297158;

  public static final int lock_btn = 2131297159;

  public static final int lock_iv = 2131297160;

  public static final int locked_tips = 2131297161;

  public static final int locked_tips1 = 2131297162;

  public static final int loginDocRL = 2131297163;

  public static final int login_qq = 2131297164;

  public static final int login_qq_text = 2131297165;

  public static final int login_wechat = 2131297166;

  public static final int login_wechat_text = 2131297167;

  public static final int login_weibo = 2131297168;

  public static final int login_weibo_text = 2131297169;

  public static final int logo_imageview = 2131297170;

  public static final int logoff_act = 2131297171;

  public static final int logoff_head = 2131297172;

  public static final int lookbook_commentListView = 2131297173;

  public static final int lookbook_gridview = 2131297174;

  public static final int lookbook_item_view = 2131297175;

  public static final int low = 2131297176;

  public static final int ltr = 2131297177;

  public static final int lv_album = 2131297178;

  public static final int lv_calendar = 2131297179;

  public static final int lv_city = 2131297180;

  public static final int lv_country = 2131297181;

  public static final int lv_goods = 2131297182;

  public static final int lv_hot = 2131297183;

  public static final int lv_items = 2131297184;

  public static final int lv_lookbook = 2131297185;

  public static final int lv_lookbooks = 2131297186;

  public static final int lv_main = 2131297187;

  public static final int lv_menu = 2131297188;

  public static final int lv_notes = 2131297189;

  public static final int lv_photos = 2131297190;

  public static final int lv_reply = 2131297191;

  public static final int lv_select = 2131297192;

  public static final int lv_selected = 2131297193;

  public static final int lv_store = 2131297194;

  public static final int lv_subs = 2131297195;

  public static final int lv_top = 2131297196;

  public static final int main = 2131297197;

  public static final int mainLayout = 2131297198;

  public static final int manualOnly = 2131297199;

  public static final int masked = 2131297200;

  public static final int material_clock_display = 2131297201;

  public static final int material_clock_face = 2131297202;

  public static final int material_clock_hand = 2131297203;

  public static final int material_clock_period_am_button = 2131297204;

  public static final int material_clock_period_pm_button = 2131297205;

  public static final int material_clock_period_toggle = 2131297206;

  public static final int material_hour_text_input = 2131297207;

  public static final int material_hour_tv = 2131297208;

  public static final int material_label = 2131297209;

  public static final int material_minute_text_input = 2131297210;

  public static final int material_minute_tv = 2131297211;

  public static final int material_textinput_timepicker = 2131297212;

  public static final int material_timepicker_cancel_button = 2131297213;

  public static final int material_timepicker_container = 2131297214;

  public static final int material_timepicker_edit_text = 2131297215;

  public static final int material_timepicker_mode_button = 2131297216;

  public static final int material_timepicker_ok_button = 2131297217;

  public static final int material_timepicker_view = 2131297218;

  public static final int material_value_index = 2131297219;

  public static final int matrix = 2131297220;

  public static final int media_actions = 2131297221;

  public static final int menu_crop = 2131297222;

  public static final int menu_loader = 2131297223;

  public static final int message = 2131297224;

  public static final int midTextView = 2131297225;

  public static final int middle = 2131297226;

  public static final int middle_desc = 2131297227;

  public static final int middle_line = 2131297228;

  public static final int middle_right_views = 2131297229;

  public static final int middle_views = 2131297230;

  public static final int midle_shortline = 2131297231;

  public static final int mini = 2131297232;

  public static final int mirror = 2131297233;

  public static final int mobile_code = 2131297234;

  public static final int mobile_num = 2131297235;

  public static final int month_grid = 2131297236;

  public static final int month_navigation_bar = 2131297237;

  public static final int month_navigation_fragment_toggle = 2131297238;

  public static final int month_navigation_next = 2131297239;

  public static final int month_navigation_previous = 2131297240;

  public static final int month_title = 2131297241;

  public static final int moreImageButton = 2131297242;

  public static final int more_article_list = 2131297243;

  public static final int more_rec = 2131297244;

  public static final int more_view1 = 2131297245;

  public static final int more_view11 = 2131297246;

  public static final int more_view2 = 2131297247;

  public static final int more_view3 = 2131297248;

  public static final int more_view3a = 2131297249;

  public static final int more_view4 = 2131297250;

  public static final int more_view5 = 2131297251;

  public static final int motion_base = 2131297252;

  public static final int msgRefreshListView = 2131297253;

  public static final int msg_dot = 2131297254;

  /**
   * mtrl_anchor_parent sorts after msg_dot because 's' (115) is below 't' (116) in the second
   * character. The mtrl_ names then run unbroken from 2131297255 to 2131297277.
   */
  public static final int mtrl_anchor_parent = 2131297255;

  public static final int mtrl_calendar_day_selector_frame = 2131297256;

  public static final int mtrl_calendar_days_of_week = 2131297257;

  public static final int mtrl_calendar_frame = 2131297258;

  public static final int mtrl_calendar_main_pane = 2131297259;

  public static final int mtrl_calendar_months = 2131297260;

  public static final int mtrl_calendar_selection_frame = 2131297261;

  public static final int mtrl_calendar_text_input_frame = 2131297262;

  public static final int mtrl_calendar_year_selector_frame = 2131297263;

  public static final int mtrl_card_checked_layer_id = 2131297264;

  public static final int mtrl_child_content_container = 2131297265;

  public static final int mtrl_internal_children_alpha_tag = 2131297266;

  public static final int mtrl_motion_snapshot_view = 2131297267;

  public static final int mtrl_picker_fullscreen = 2131297268;

  public static final int mtrl_picker_header = 2131297269;

  public static final int mtrl_picker_header_selection_text = 2131297270;

  public static final int mtrl_picker_header_title_and_selection = 2131297271;

  public static final int mtrl_picker_header_toggle = 2131297272;

  public static final int mtrl_picker_text_input_date = 2131297273;

  public static final int mtrl_picker_text_input_range_end = 2131297274;

  public static final int mtrl_picker_text_input_range_start = 2131297275;

  public static final int mtrl_picker_title_text = 2131297276;

  public static final int mtrl_view_tag_bottom_padding = 2131297277;

  public static final int multipleChoice = 2131297278;

  public static final int multipleChoiceModal = 2131297279;

  public static final int multiply = 2131297280;

  public static final int mune_brand = 2131297281;

  public static final int mune_category = 2131297282;

  public static final int mune_lookbook = 2131297283;

  public static final int mune_setting = 2131297284;

  public static final int mune_topic = 2131297285;

  public static final int mune_trend = 2131297286;

  public static final int mune_user = 2131297287;

  public static final int my_avatar_imageview = 2131297288;

  public static final int my_designer_desc_textview = 2131297289;

  public static final int my_designer_iv = 2131297290;

  public static final int my_designer_textview = 2131297291;

  public static final int my_dot_imageview = 2131297292;

  public static final int my_favorite_listview = 2131297293;

  public static final int my_favorite_tab_layout = 2131297294;

  public static final int my_follow_listview = 2131297295;

  public static final int my_follow_tab_layout = 2131297296;

  public static final int my_followuser_tab_layout = 2131297297;

  public static final int my_info_textview = 2131297298;

  public static final int my_line = 2131297299;

  public static final int my_list_icon = 2131297300;

  public static final int my_list_number_textview = 2131297301;

  public static final int my_list_title = 2131297302;

  public static final int my_listview = 2131297303;

  public static final int my_lookbook_add = 2131297304;

  public static final int my_lookbook_item_cover = 2131297305;

  public static final int my_lookbook_item_cover_bg = 2131297306;

  public static final int my_lookbook_item_fav_imageview = 2131297307;

  public static final int my_lookbook_item_fav_textview = 2131297308;

  public static final int my_lookbook_item_lock = 2131297309;

  public static final int my_lookbook_item_noti_imageview = 2131297310;

  public static final int my_lookbook_item_noti_textview = 2131297311;

  public static final int my_lookbook_item_pcnt_time = 2131297312;

  public static final int my_lookbook_item_see_imageview = 2131297313;

  public static final int my_lookbook_item_see_textview = 2131297314;

  public static final int my_lookbook_item_sync = 2131297315;

  public static final int my_lookbook_item_sync_textview = 2131297316;

  public static final int my_lookbook_item_title = 2131297317;

  public static final int my_lookbook_listview = 2131297318;

  public static final int my_lookbook_none_layout = 2131297319;

  public static final int my_lookbook_textview = 2131297320;

  public static final int my_msg_btn = 2131297321;

  public static final int my_msg_listview = 2131297322;

  public static final int my_msg_tab_layout = 2131297323;

  public static final int my_name_textview = 2131297324;

  public static final int my_signature_textview = 2131297325;

  public static final int my_tab_layout = 2131297326;

  public static final int myorder_item_listview = 2131297327;

  public static final int myorder_listview = 2131297328;

  public static final int myorder_text1 = 2131297329;

  public static final int myorder_text2 = 2131297330;

  public static final int myorder_text3 = 2131297331;

  public static final int myorder_text4 = 2131297332;

  public static final int nab_bar = 2131297333;

  /**
   * nameTextView (2131297334) and name_textview (2131297335) are adjacent twins of the same kind
   * as the avatar pair: same letters, different case and underscore, different values.
   */
  public static final int nameTextView = 2131297334;

  public static final int name_textview = 2131297335;

  public static final int navBar = 2131297336;

  public static final int navBarCartDot = 2131297337;

  public static final int navBarNumberTextView = 2131297338;

  public static final int nav_bar = 2131297339;

  public static final int nav_layout = 2131297340;

  public static final int navication_list_image = 2131297341;

  public static final int navication_list_text = 2131297342;

  public static final int navigationBarBackImageButton = 2131297343;

  public static final int navigationBarBackTextView = 2131297344;

  public static final int navigationBarDoneButton = 2131297345;

  public static final int navigationBarDoneTextView = 2131297346;

  public static final int navigationBarRightButton1 = 2131297347;

  public static final int navigationBarRightButton2 = 2131297348;

  public static final int navigationBarSearchButton = 2131297349;

  public static final int navigationBarTitleTextView = 2131297350;

  public static final int navigation_bar_item_active_indicator_view = 2131297351;

  public static final int navigation_bar_item_icon_container = 2131297352;

  public static final int navigation_bar_item_icon_view = 2131297353;

  public static final int navigation_bar_item_labels_group = 2131297354;

  public static final int navigation_bar_item_large_label_view = 2131297355;

  public static final int navigation_bar_item_small_label_view = 2131297356;

  public static final int navigation_bar_relative_layout = 2131297357;

  public static final int navigation_header_container = 2131297358;

  public static final int need_size_RL = 2131297359;

  public static final int need_size_tv1 = 2131297360;

  public static final int need_size_view1 = 2131297361;

  public static final int need_size_view2 = 2131297362;

  public static final int never = 2131297363;

  public static final int new_act_tag = 2131297364;

  public static final int next_step = 2131297365;

  /**
   * no is at position 1110 and yes at position 1925. The difference of 815 only reflects the 814
   * names between them plus one, and neither value is 0 or 1.
   */
  public static final int no = 2131297366;

  public static final int noScroll = 2131297367;

  /**
   * Lowercase none is at position 1112, 1065 after NONE at position 47. noScroll sits just before
   * it because 'S' (83) is below 'n' (110) in the third character.
   */
  public static final int none = 2131297368;

  /**
   * normal (2131297369) is followed by normal_L (2131297370) because a prefix sorts first. The
   * uppercase NORMAL is 1065 positions earlier.
   */
  public static final int normal = 2131297369;

  public static final int normal_L = 2131297370;

  public static final int noteTextView = 2131297371;

  public static final int notiSettingTv = 2131297372;

  public static final int noti_RL = 2131297373;

  public static final int notice_tv = 2131297374;

  public static final int notification_background = 2131297375;

  public static final int notification_main_column = 2131297376;

  public static final int notification_main_column_container = 2131297377;

  public static final int numberTextView = 2131297378;

  /**
   * off (2131297379) precedes on (2131297380) because 'o' (111) is below... no: the first
   * characters differ, 'o' versus 'o' is equal, and 'f' (102) in off is below 'n' (110) in on. The
   * two are adjacent and both usable as switch labels, but their numbers carry no meaning beyond
   * position.
   */
  public static final int off = 2131297379;

  public static final int on = 2131297380;

  public static final int one_year_L = 2131297381;

  public static final int one_year_origin_price = 2131297382;

  public static final int one_year_price = 2131297383;

  public static final int one_year_tv = 2131297384;

  public static final int online_service = 2131297385;

  public static final int order_express_company = 2131297386;

  public static final int order_express_expressno = 2131297387;

  public static final int order_express_item_L = 2131297388;

  public static final int order_express_item_context = 2131297389;

  public static final int order_express_item_dot = 2131297390;

  public static final int order_express_item_time = 2131297391;

  public static final int order_express_item_view = 2131297392;

  public static final int order_express_listview = 2131297393;

  public static final int order_goods_listview = 2131297394;

  public static final int order_info_item1 = 2131297395;

  public static final int order_info_item1_text1 = 2131297396;

  public static final int order_info_item1_text2 = 2131297397;

  public static final int order_info_item2 = 2131297398;

  public static final int order_info_item2_L1 = 2131297399;

  public static final int order_info_item2_L2 = 2131297400;

  public static final int order_info_item2_iv1 = 2131297401;

  public static final int order_info_item2_text1 = 2131297402;

  public static final int order_info_item2_text2 = 2131297403;

  public static final int order_info_item2_text3 = 2131297404;

  public static final int order_info_item3 = 2131297405;

  public static final int order_info_item3_listview = 2131297406;

  public static final int order_info_item4 = 2131297407;

  public static final int order_info_item4_text1 = 2131297408;

  public static final int order_info_item4_text2 = 2131297409;

  public static final int order_info_item4_text3 = 2131297410;

  public static final int order_info_item4_view1 = 2131297411;

  public static final int order_info_item4_view2 = 2131297412;

  public static final int order_info_item5 = 2131297413;

  public static final int order_info_item5_iv1 = 2131297414;

  public static final int order_info_item5_iv2 = 2131297415;

  public static final int order_info_item5_text1 = 2131297416;

  public static final int order_info_item5_text2 = 2131297417;

  public static final int order_info_item5_text3 = 2131297418;

  public static final int order_info_item5_text4 = 2131297419;

  public static final int order_info_item5_text5 = 2131297420;

  public static final int order_info_item5_view1 = 2131297421;

  public static final int orderinfo_listview = 2131297422;

  public static final int outline = 2131297423;

  public static final int outmost_container = 2131297424;

  public static final int outsideInset = 2131297425;

  public static final int outsideOverlay = 2131297426;

  public static final int outward = 2131297427;

  public static final int oval = 2131297428;

  public static final int packed = 2131297429;

  /**
   * pager is at position 1174 (2131297430 minus 2131296256). A position computed this way is also
   * the count of constants holding a smaller value.
   */
  public static final int pager = 2131297430;

  public static final int parallax = 2131297431;

  public static final int parent = 2131297432;

  public static final int parentPanel = 2131297433;

  public static final int parentRelative = 2131297434;

  public static final int parent_matrix = 2131297435;

  public static final int password_toggle = 2131297436;

  public static final int path = 2131297437;

  public static final int pathRelative = 2131297438;

  public static final int pay_alipay_RadioButton = 2131297439;

  public static final int pay_alipay_TextView = 2131297440;

  public static final int pay_download_L = 2131297441;

  public static final int pay_download_sure = 2131297442;

  public static final int pay_tit_TextView = 2131297443;

  public static final int pay_wechat_RadioButton = 2131297444;

  public static final int pay_wechat_TextView = 2131297445;

  public static final int pb_progress = 2131297446;

  public static final int pcategoryListView = 2131297447;

  public static final int peekHeight = 2131297448;

  public static final int percent = 2131297449;

  public static final int personal_hint = 2131297450;

  public static final int pg_lookbook = 2131297451;

  public static final int photoLayout = 2131297452;

  /**
   * photoLayout (2131297452), photoView (2131297453) and photo_recyclerView (2131297454) follow
   * the order 'L' (76) below 'V' (86) below '_' (95).
   */
  public static final int photoView = 2131297453;

  public static final int photo_recyclerView = 2131297454;

  public static final int picker_imageview = 2131297455;

  public static final int picker_textview = 2131297456;

  public static final int pin = 2131297457;

  public static final int pinnedheader_listview = 2131297458;

  public static final int pl_lookbook_photo = 2131297459;

  public static final int pl_notif_msg = 2131297460;

  public static final int pl_trend_cookbook_gridview = 2131297461;

  public static final int pl_trend_gridview = 2131297462;

  public static final int pl_user_lookbook = 2131297463;

  public static final int pop_ibtn_repost = 2131297464;

  public static final int popup_text1 = 2131297465;

  public static final int popup_text2 = 2131297466;

  public static final int popup_text3 = 2131297467;

  public static final int popup_text4 = 2131297468;

  public static final int popup_trendlist = 2131297469;

  public static final int position = 2131297470;

  public static final int postLayout = 2131297471;

  public static final int pr_title = 2131297472;

  public static final int private_msg_cnt = 2131297473;

  public static final int progressBar1 = 2131297474;

  public static final int progress_circular = 2131297475;

  public static final int progress_horizontal = 2131297476;

  public static final int pullDownFromTop = 2131297477;

  public static final int pullFromEnd = 2131297478;

  public static final int pullFromStart = 2131297479;

  public static final int pullUpFromBottom = 2131297480;

  /**
   * pull_refresh_listview (2131297481) sorts before pull_to_load_image because 'r' is below 't'.
   * pullDownFromTop and the other camel-case pull names precede both, because 'D', 'F' and 'U' are
   * below '_'.
   */
  public static final int pull_refresh_listview = 2131297481;

  public static final int pull_refresh_scrollview = 2131297482;

  public static final int pull_to_load_image = 2131297483;

  public static final int pull_to_load_progress = 2131297484;

  public static final int pull_to_load_text = 2131297485;

  public static final int pull_to_refresh = 2131297486;

  public static final int pull_to_refresh_header = 2131297487;

  public static final int pull_to_refresh_image = 2131297488;

  public static final int pull_to_refresh_progress = 2131297489;

  public static final int pull_to_refresh_sub_text = 2131297490;

  public static final int pull_to_refresh_text = 2131297491;

  public static final int purchaseListView = 2131297492;

  public static final int purchase_headRecycleView = 2131297493;

  public static final int purchase_rec_L = 2131297494;

  public static final int purchase_rec_icon = 2131297495;

  public static final int purchase_rec_tit = 2131297496;

  public static final int pushSwitch = 2131297497;

  public static final int push_listview = 2131297498;

  public static final int radio = 2131297499;

  public static final int ratio = 2131297500;

  public static final int rbnt_female = 2131297501;

  public static final int rbtn_male = 2131297502;

  public static final int rec_all_goodslist = 2131297503;

  public static final int rec_allgoods_sort = 2131297504;

  public static final int rec_allgoods_sort1 = 2131297505;

  public static final int rec_binfo_tv = 2131297506;

  public static final int rec_brand_cover = 2131297507;

  public static final int rec_cbname_tv = 2131297508;

  public static final int rec_goods_cover = 2131297509;

  public static final int rec_goods_price = 2131297510;

  public static final int rec_goods_theme = 2131297511;

  public static final int rec_goods_theme_all = 2131297512;

  public static final int rec_goods_theme_subtit = 2131297513;

  public static final int rec_goods_tit = 2131297514;

  public static final int rec_goods_vip_price = 2131297515;

  public static final int rec_goodslist = 2131297516;

  public static final int recommend_iv = 2131297517;

  public static final int record_info_left1 = 2131297518;

  public static final int record_info_left2 = 2131297519;

  public static final int record_info_right1 = 2131297520;

  public static final int record_info_right2 = 2131297521;

  public static final int record_info_rl1 = 2131297522;

  public static final int record_info_rl2 = 2131297523;

  public static final int record_info_view = 2131297524;

  public static final int rectangle = 2131297525;

  public static final int rectangles = 2131297526;

  public static final int recwordsView = 2131297527;

  public static final int recyclerView = 2131297528;

  public static final int refreshview = 2131297529;

  public static final int refuse_tv = 2131297530;

  public static final int related_layout = 2131297531;

  public static final int related_pop_listview = 2131297532;

  public static final int relativeLayout1 = 2131297533;

  public static final int repeat = 2131297534;

  public static final int replace_content = 2131297535;

  public static final int replyTextView = 2131297536;

  public static final int report_drawn = 2131297537;

  public static final int repost_iv_hint = 2131297538;

  public static final int repost_topView = 2131297539;

  public static final int result_more = 2131297540;

  public static final int reverseSawtooth = 2131297541;

  /**
   * right is 2131297542 (position 1286). It is followed by rightCalendarView and the other
   * camel-case right names, then rightToLeft, then right_icon, because '_' sorts above every
   * letter.
   */
  public static final int right = 2131297542;

  public static final int rightCalendarView = 2131297543;

  public static final int rightCoverImageView = 2131297544;

  public static final int rightDescTextView = 2131297545;

  public static final int rightInfoTextView = 2131297546;

  public static final int rightPhotoCoverImageView = 2131297547;

  public static final int rightRL = 2131297548;

  public static final int rightTitleTextView = 2131297549;

  public static final int rightToLeft = 2131297550;

  public static final int right_icon = 2131297551;

  public static final int right_item = 2131297552;

  public static final int right_side = 2131297553;

  public static final int ripple = 2131297554;

  public static final int rlLeft = 2131297555;

  public static final int rlRight = 2131297556;

  public static final int rl_assess = 2131297557;

  public static final int rl_attention = 2131297558;

  public static final int rl_background = 2131297559;

  public static final int rl_brand = 2131297560;

  public static final int rl_clear = 2131297561;

  public static final int rl_end = 2131297562;

  public static final int rl_fav = 2131297563;

  public static final int rl_flw = 2131297564;

  public static final int rl_fmsg = 2131297565;

  public static final int rl_left = 2131297566;

  public static final int rl_main = 2131297567;

  public static final int rl_navbar = 2131297568;

  public static final int rl_prompt = 2131297569;

  public static final int rl_qq = 2131297570;

  public static final int rl_right = 2131297571;

  public static final int rl_share = 2131297572;

  public static final int rl_sync = 2131297573;

  public static final int rl_sync_stop = 2131297574;

  public static final int rl_tag = 2131297575;

  public static final int rl_top = 2131297576;

  public static final int rl_trend = 2131297577;

  public static final int rl_wechat = 2131297578;

  public static final int rl_weibo = 2131297579;

  public static final int rlay = 2131297580;

  public static final int root_layout = 2131297581;

  public static final int rotate = 2131297582;

  public static final int rotate_scroll_wheel = 2131297583;

  public static final int round1 = 2131297584;

  public static final int round2 = 2131297585;

  public static final int rounded = 2131297586;

  public static final int row_index_key = 2131297587;

  public static final int rp_sync = 2131297588;

  public static final int rtl = 2131297589;

  public static final int rtv_msg_tip = 2131297590;

  public static final int s_amountView = 2131297591;

  public static final int s_bottom_layout = 2131297592;

  public static final int s_chose_L = 2131297593;

  public static final int s_chose_btn = 2131297594;

  public static final int s_chose_goods = 2131297595;

  public static final int s_coverView = 2131297596;

  public static final int s_descView = 2131297597;

  public static final int s_goods_cover = 2131297598;

  public static final int s_goods_cover_L = 2131297599;

  public static final int s_goods_info = 2131297600;

  public static final int s_hint_tv = 2131297601;

  public static final int s_infoView = 2131297602;

  public static final int s_recwordsView = 2131297603;

  public static final int s_report = 2131297604;

  public static final int s_themeTitleView = 2131297605;

  public static final int save_non_transition_alpha = 2131297606;

  public static final int save_overlay_view = 2131297607;

  public static final int sawtooth = 2131297608;

  public static final int sc_listview = 2131297609;

  /**
   * scale (2131297610) sorts before scale_scroll_wheel by the prefix rule, and before screen
   * because 'a' (97) is below 'r' (114) at the third letter.
   */
  public static final int scale = 2131297610;

  public static final int scale_scroll_wheel = 2131297611;

  public static final int screen = 2131297612;

  public static final int scroll = 2131297613;

  public static final int scrollIndicatorDown = 2131297614;

  public static final int scrollIndicatorUp = 2131297615;

  /**
   * scrollView (2131297616) and scrollview (2131297619) differ only in the case of 'v' and are
   * three apart. scrollable and scrolling lie between them because 'V' (86) is below 'a' (97),
   * while 'v' (118) is above 'i' (105).
   */
  public static final int scrollView = 2131297616;

  public static final int scrollable = 2131297617;

  public static final int scrolling = 2131297618;

  public static final int scrollview = 2131297619;

  public static final int search_alllist = 2131297620;

  public static final int search_badge = 2131297621;

  public static final int search_bar = 2131297622;

  public static final int search_brand = 2131297623;

  public static final int search_button = 2131297624;

  public static final int search_close_btn = 2131297625;

  public static final int search_edit_frame = 2131297626;

  public static final int search_go_btn = 2131297627;

  public static final int search_header = 2131297628;

  public static final int search_history_tit = 2131297629;

  public static final int search_history_tv = 2131297630;

  public static final int search_historylist = 2131297631;

  public static final int search_hscroll = 2131297632;

  public static final int search_l = 2131297633;

  public static final int search_mag_icon = 2131297634;

  public static final int search_plate = 2131297635;

  public static final int search_result_more = 2131297636;

  public static final int search_src_text = 2131297637;

  public static final int search_style = 2131297638;

  public static final int search_textview = 2131297639;

  public static final int search_voice_btn = 2131297640;

  public static final int searchlist_allresult = 2131297641;

  public static final int section_item = 2131297642;

  public static final int sel_rl = 2131297643;

  public static final int select_dialog_listview = 2131297644;

  public static final int selected = 2131297645;

  public static final int selection_type = 2131297646;

  public static final int send_button = 2131297647;

  public static final int send_code_textview = 2131297648;

  public static final int send_divider = 2131297649;

  public static final int send_goods_L = 2131297650;

  public static final int send_goods_listview = 2131297651;

  public static final int send_goods_tv = 2131297652;

  public static final int send_msg = 2131297653;

  public static final int set_push = 2131297654;

  public static final int set_push_L = 2131297655;

  public static final int settingListView = 2131297656;

  public static final int setting_btn = 2131297657;

  public static final int settle_amount_RL = 2131297658;

  public static final int settle_amount_tv = 2131297659;

  public static final int sexgroup = 2131297660;

  public static final int sgv_rapid = 2131297661;

  public static final int shareIB = 2131297662;

  public static final int share_coupon_head = 2131297663;

  public static final int share_coupon_quan = 2131297664;

  public static final int share_coupon_text1 = 2131297665;

  public static final int share_coupon_text2 = 2131297666;

  public static final int share_coupon_text3 = 2131297667;

  public static final int share_coupon_text4 = 2131297668;

  public static final int share_coupon_text5 = 2131297669;

  public static final int share_coupon_weibo = 2131297670;

  public static final int share_coupon_weixin = 2131297671;

  public static final int shopListView = 2131297672;

  public static final int shop_brand = 2131297673;

  public static final int shop_category = 2131297674;

  public static final int shop_close = 2131297675;

  public static final int shop_goods_cover = 2131297676;

  public static final int shop_goods_desc = 2131297677;

  public static final int shop_goods_page = 2131297678;

  public static final int shop_goods_price = 2131297679;

  public static final int shop_goods_recdesc = 2131297680;

  public static final int shop_goods_review = 2131297681;

  public static final int shop_goods_tit = 2131297682;

  public static final int shop_line = 2131297683;

  public static final int shop_part = 2131297684;

  public static final int shop_sort = 2131297685;

  public static final int shop_sort_default = 2131297686;

  public static final int shop_sort_pricelow = 2131297687;

  public static final int shop_sort_priceup = 2131297688;

  public static final int shop_strategy_RL = 2131297689;

  public static final int shop_strategy_view = 2131297690;

  public static final int shop_sub_name = 2131297691;

  public static final int shop_theme_L = 2131297692;

  public static final int shop_theme_view = 2131297693;

  public static final int shopcartIB = 2131297694;

  /**
   * shopcartIB (2131297694) precedes shopcart_RL because 'I' (73) is below '_' (95). Within the
   * shopcart_ run, uppercase suffixes such as RL and SizeTL come before lowercase ones such as
   * amountView.
   */
  public static final int shopcart_RL = 2131297695;

  public static final int shopcart_SizeTL = 2131297696;

  public static final int shopcart_amountView = 2131297697;

  public static final int shopcart_button = 2131297698;

  public static final int shopcart_closeIB = 2131297699;

  public static final int shopcart_cover_iv = 2131297700;

  public static final int shopcart_goods_cover = 2131297701;

  public static final int shopcart_goods_cover_L = 2131297702;

  public static final int shopcart_goods_name = 2131297703;

  public static final int shopcart_goods_num = 2131297704;

  public static final int shopcart_goods_price = 2131297705;

  public static final int shopcart_goods_size = 2131297706;

  public static final int shopcart_hint = 2131297707;

  public static final int shopcart_hint_iv = 2131297708;

  public static final int shopcart_listview = 2131297709;

  public static final int shopcart_message = 2131297710;

  public static final int shopcart_name_tv = 2131297711;

  public static final int shopcart_num_tv = 2131297712;

  public static final int shopcart_order_status = 2131297713;

  public static final int shopcart_price_tv = 2131297714;

  public static final int shopcart_tv = 2131297715;

  public static final int shopstrategy_goods_cover = 2131297716;

  public static final int shopstrategy_goods_price = 2131297717;

  public static final int shopstrategy_photoLayout = 2131297718;

  public static final int shortcut = 2131297719;

  public static final int showCustom = 2131297720;

  public static final int showHome = 2131297721;

  public static final int showTitle = 2131297722;

  public static final int sin = 2131297723;

  public static final int singleChoice = 2131297724;

  public static final int skipCollapsed = 2131297725;

  public static final int slide = 2131297726;

  public static final int slv_lookbook_list_weekly = 2131297727;

  public static final int slv_lookbooks = 2131297728;

  public static final int slv_retrieves = 2131297729;

  public static final int slv_trendinfo = 2131297730;

  public static final int snackbar_action = 2131297731;

  public static final int snackbar_text = 2131297732;

  public static final int snap = 2131297733;

  public static final int snapMargins = 2131297734;

  public static final int software = 2131297735;

  public static final int spacer = 2131297736;

  public static final int special_effects_controller_view_tag = 2131297737;

  public static final int spline = 2131297738;

  public static final int split_action_bar = 2131297739;

  public static final int spread = 2131297740;

  public static final int spread_inside = 2131297741;

  public static final int square = 2131297742;

  public static final int src_atop = 2131297743;

  public static final int src_in = 2131297744;

  public static final int src_over = 2131297745;

  public static final int standard = 2131297746;

  public static final int start = 2131297747;

  public static final int startHorizontal = 2131297748;

  public static final int startImageView = 2131297749;

  public static final int startToEnd = 2131297750;

  public static final int startVertical = 2131297751;

  public static final int state_aspect_ratio = 2131297752;

  public static final int state_rotate = 2131297753;

  public static final int state_scale = 2131297754;

  public static final int staticLayout = 2131297755;

  public static final int staticPostLayout = 2131297756;

  public static final int status_bar_latest_event_content = 2131297757;

  public static final int stop = 2131297758;

  public static final int strategy_detail_listview = 2131297759;

  public static final int strategy_listview = 2131297760;

  public static final int strategy_rl = 2131297761;

  public static final int strategy_rl_author = 2131297762;

  public static final int strategy_rl_cover = 2131297763;

  public static final int strategy_rl_tit = 2131297764;

  public static final int strategy_rl_video = 2131297765;

  public static final int stretch = 2131297766;

  public static final int submenuarrow = 2131297767;

  public static final int submit_area = 2131297768;

  public static final int submit_order_divide = 2131297769;

  public static final int submit_order_item1 = 2131297770;

  public static final int submit_order_item2 = 2131297771;

  public static final int submit_order_item2_L = 2131297772;

  public static final int submit_order_item3 = 2131297773;

  public static final int submit_order_item4 = 2131297774;

  public static final int submit_order_listview = 2131297775;

  public static final int submit_textview = 2131297776;

  public static final int supportEditText = 2131297777;

  public static final int support_closeImageButton = 2131297778;

  public static final int support_goodsLayout = 2131297779;

  public static final int support_goodsListView = 2131297780;

  public static final int support_mode1 = 2131297781;

  public static final int support_mode2 = 2131297782;

  public static final int support_rl = 2131297783;

  public static final int support_sure = 2131297784;

  public static final int support_text = 2131297785;

  public static final int surface_container = 2131297786;

  public static final int sv_topic = 2131297787;

  public static final int t_contentLayout = 2131297788;

  public static final int t_coverView = 2131297789;

  public static final int t_cover_RL = 2131297790;

  public static final int t_infoView = 2131297791;

  public static final int t_lockImageView = 2131297792;

  public static final int t_titleView = 2131297793;

  public static final int t_videoImageView = 2131297794;

  public static final int tabMode = 2131297795;

  /**
   * tag_accessibility_actions through tag_window_insets_animation_callback form one unbroken run,
   * 2131297796 to 2131297808, because no other name starts with tag_. tabMode precedes the run
   * because 'b' is below 'g'.
   */
  public static final int tag_accessibility_actions = 2131297796;

  public static final int tag_accessibility_clickable_spans = 2131297797;

  public static final int tag_accessibility_heading = 2131297798;

  public static final int tag_accessibility_pane_title = 2131297799;

  public static final int tag_on_apply_window_listener = 2131297800;

  public static final int tag_on_receive_content_listener = 2131297801;

  public static final int tag_on_receive_content_mime_types = 2131297802;

  public static final int tag_screen_reader_focusable = 2131297803;

  public static final int tag_state_description = 2131297804;

  public static final int tag_transition_group = 2131297805;

  public static final int tag_unhandled_key_event_manager = 2131297806;

  public static final int tag_unhandled_key_listeners = 2131297807;

  public static final int tag_window_insets_animation_callback = 2131297808;

  public static final int test_checkbox_android_button_tint = 2131297809;

  public static final int test_checkbox_app_button_tint = 2131297810;

  public static final int test_radiobutton_android_button_tint = 2131297811;

  public static final int test_radiobutton_app_button_tint = 2131297812;

  /**
   * text, text2, textEnd, textSpacerNoButtons, textSpacerNoTitle, textStart and textTop run from
   * 2131297813 to 2131297819. Digits (48 to 57) sort below uppercase letters, so text2 precedes
   * textEnd.
   */
  public static final int text = 2131297813;

  public static final int text2 = 2131297814;

  public static final int textEnd = 2131297815;

  public static final int textSpacerNoButtons = 2131297816;

  public static final int textSpacerNoTitle = 2131297817;

  public static final int textStart = 2131297818;

  public static final int textTop = 2131297819;

  /**
   * textView through textView9 span 2131297820 to 2131297825, and the names 5, 7 and 8 are absent.
   * As with imageView, the digit cannot be used to compute a value: textView9 is only five above
   * textView.
   */
  public static final int textView = 2131297820;

  public static final int textView2 = 2131297821;

  public static final int textView3 = 2131297822;

  public static final int textView4 = 2131297823;

  public static final int textView6 = 2131297824;

  public static final int textView9 = 2131297825;

  public static final int text_input_end_icon = 2131297826;

  public static final int text_input_error_icon = 2131297827;

  public static final int text_input_start_icon = 2131297828;

  public static final int text_view_crop = 2131297829;

  public static final int text_view_rotate = 2131297830;

  public static final int text_view_scale = 2131297831;

  public static final int textinput_counter = 2131297832;

  public static final int textinput_error = 2131297833;

  public static final int textinput_helper_text = 2131297834;

  public static final int textinput_placeholder = 2131297835;

  public static final int textinput_prefix_text = 2131297836;

  public static final int textinput_suffix_text = 2131297837;

  public static final int themeTitleView = 2131297838;

  public static final int thumb = 2131297839;

  public static final int thumbImageView = 2131297840;

  public static final int time = 2131297841;

  public static final int timeTextView = 2131297842;

  public static final int timeline_head = 2131297843;

  public static final int timeline_head_line = 2131297844;

  public static final int tips_cancel = 2131297845;

  public static final int tips_content = 2131297846;

  public static final int tips_iv = 2131297847;

  public static final int tips_submit = 2131297848;

  public static final int tips_tit = 2131297849;

  public static final int title = 2131297850;

  public static final int titleDividerNoCustom = 2131297851;

  /**
   * titleTextView, at 2131297852, is the lowercase twin of TitleTextView. titleDividerNoCustom
   * precedes it ('D' below 'T') and titleView follows it ('T' below 'V').
   */
  public static final int titleTextView = 2131297852;

  public static final int titleView = 2131297853;

  public static final int title_template = 2131297854;

  public static final int tlv_brand = 2131297855;

  public static final int tlv_category = 2131297856;

  public static final int tobe_vip = 2131297857;

  public static final int tobe_vip_L = 2131297858;

  public static final int tobe_vip_sure = 2131297859;

  public static final int toggle = 2131297860;

  public static final int toolbar = 2131297861;

  public static final int toolbar_title = 2131297862;

  /**
   * top is at position 1607 and is followed by topLayerImageView and the other camel-case top
   * names. top_bar comes at 2131297871, eight later.
   */
  public static final int top = 2131297863;

  public static final int topLayerImageView = 2131297864;

  public static final int topPanel = 2131297865;

  public static final int topTitleTextview = 2131297866;

  public static final int topValuetextView = 2131297867;

  public static final int topView = 2131297868;

  /**
   * topViewpager (2131297869) and top_viewpager (2131297874) are five apart. topWheelView,
   * top_bar, top_imageview and top_layout separate them, even though the pair differs only by case
   * and an underscore.
   */
  public static final int topViewpager = 2131297869;

  public static final int topWheelView = 2131297870;

  public static final int top_bar = 2131297871;

  public static final int top_imageview = 2131297872;

  public static final int top_layout = 2131297873;

  public static final int top_viewpager = 2131297874;

  public static final int topicListView = 2131297875;

  public static final int topicTextView = 2131297876;

  public static final int topic_lb_hitem = 2131297877;

  public static final int topic_lb_item = 2131297878;

  public static final int topic_lb_photos = 2131297879;

  public static final int topic_lb_ptit = 2131297880;

  public static final int topic_lb_view = 2131297881;

  public static final int toprelative = 2131297882;

  public static final int total = 2131297883;

  public static final int total_money_tv = 2131297884;

  public static final int total_tv = 2131297885;

  public static final int touch_outside = 2131297886;

  public static final int transitionToEnd = 2131297887;

  public static final int transitionToStart = 2131297888;

  public static final int transition_current_scene = 2131297889;

  public static final int transition_layout_save = 2131297890;

  public static final int transition_position = 2131297891;

  public static final int transition_scene_layoutid_cache = 2131297892;

  public static final int transition_transform = 2131297893;

  public static final int trendCoverImageView = 2131297894;

  public static final int trendDescTextView = 2131297895;

  public static final int trendInfoTextView = 2131297896;

  public static final int trendTitleTextView = 2131297897;

  public static final int trend_list_head = 2131297898;

  public static final int trend_list_play = 2131297899;

  public static final int trend_list_play_bg = 2131297900;

  public static final int trend_lock_text1 = 2131297901;

  public static final int trend_lock_text2 = 2131297902;

  public static final int trend_season = 2131297903;

  public static final int trend_season_L = 2131297904;

  public static final int trend_typeListView = 2131297905;

  public static final int trend_type_cnt = 2131297906;

  public static final int trend_type_name = 2131297907;

  public static final int trendrl = 2131297908;

  public static final int trends_cover = 2131297909;

  public static final int trends_tit = 2131297910;

  /**
   * triangle, at 2131297911, is the lowercase twin of TRIANGLE. It precedes tv because 'r' (114)
   * is below 'v' (118).
   */
  public static final int triangle = 2131297911;

  /**
   * tv (2131297912) precedes tvAlert and the other camel-case tv names, which in turn precede tv_0
   * because 'A' (65) is below '_' (95).
   */
  public static final int tv = 2131297912;

  public static final int tvAlert = 2131297913;

  public static final int tvAlertCancel = 2131297914;

  public static final int tvAlertMsg = 2131297915;

  public static final int tvAlertTitle = 2131297916;

  public static final int tvAmount = 2131297917;

  /**
   * tv_0 to tv_3 are consecutive at 2131297918 to 2131297921 and are followed by tv_account.
   * Single-digit suffixes keep string order equal to numeric order here, unlike iv_10 earlier.
   */
  public static final int tv_0 = 2131297918;

  public static final int tv_1 = 2131297919;

  public static final int tv_2 = 2131297920;

  public static final int tv_3 = 2131297921;

  public static final int tv_account = 2131297922;

  public static final int tv_advise = 2131297923;

  public static final int tv_all = 2131297924;

  public static final int tv_answer = 2131297925;

  public static final int tv_area = 2131297926;

  public static final int tv_assess = 2131297927;

  public static final int tv_attention = 2131297928;

  public static final int tv_boy = 2131297929;

  public static final int tv_brand = 2131297930;

  public static final int tv_brand_area = 2131297931;

  public static final int tv_brand_cn = 2131297932;

  public static final int tv_brand_en = 2131297933;

  public static final int tv_brand_store = 2131297934;

  public static final int tv_brightness = 2131297935;

  public static final int tv_brith = 2131297936;

  public static final int tv_buy = 2131297937;

  public static final int tv_buy_desc = 2131297938;

  public static final int tv_calendar_item = 2131297939;

  public static final int tv_cancel = 2131297940;

  public static final int tv_center = 2131297941;

  public static final int tv_city = 2131297942;

  public static final int tv_clause = 2131297943;

  public static final int tv_clear = 2131297944;

  public static final int tv_close_account = 2131297945;

  public static final int tv_cmtcnt = 2131297946;

  public static final int tv_cn_en = 2131297947;

  public static final int tv_color = 2131297948;

  public static final int tv_comment = 2131297949;

  public static final int tv_contact = 2131297950;

  public static final int tv_content = 2131297951;

  public static final int tv_copyright = 2131297952;

  public static final int tv_copyright2 = 2131297953;

  public static final int tv_country_city = 2131297954;

  public static final int tv_cout = 2131297955;

  public static final int tv_cs = 2131297956;

  public static final int tv_ctime = 2131297957;

  public static final int tv_current = 2131297958;

  public static final int tv_delete = 2131297959;

  public static final int tv_delete_reply = 2131297960;

  public static final int tv_desc = 2131297961;

  public static final int tv_designer_iv = 2131297962;

  public static final int tv_designer_textview = 2131297963;

  public static final int tv_details = 2131297964;

  public static final int tv_device_manager = 2131297965;

  public static final int tv_dis = 2131297966;

  public static final int tv_discount_tip = 2131297967;

  public static final int tv_duration = 2131297968;

  public static final int tv_empty = 2131297969;

  public static final int tv_end = 2131297970;

  /**
   * tv_fav_cnt, tv_favcnt and tv_favrite_cnt are 2131297971 to 2131297973. '_' (95) sorts below
   * 'c' (99) and 'r' (114), so the underscored spelling comes first, and all three are distinct
   * constants.
   */
  public static final int tv_fav_cnt = 2131297971;

  public static final int tv_favcnt = 2131297972;

  public static final int tv_favrite_cnt = 2131297973;

  public static final int tv_feed = 2131297974;

  public static final int tv_female = 2131297975;

  public static final int tv_flw_cnt = 2131297976;

  public static final int tv_flwing_cnt = 2131297977;

  public static final int tv_fmsg = 2131297978;

  public static final int tv_forget_pwd = 2131297979;

  public static final int tv_girl = 2131297980;

  public static final int tv_good = 2131297981;

  public static final int tv_goods = 2131297982;

  public static final int tv_goodsnum = 2131297983;

  public static final int tv_hot = 2131297984;

  public static final int tv_icp = 2131297985;

  public static final int tv_info = 2131297986;

  public static final int tv_know = 2131297987;

  public static final int tv_lbtitle = 2131297988;

  public static final int tv_left = 2131297989;

  public static final int tv_left_msg = 2131297990;

  public static final int tv_left_photo = 2131297991;

  public static final int tv_load = 2131297992;

  public static final int tv_load_url = 2131297993;

  public static final int tv_login = 2131297994;

  public static final int tv_lookbook = 2131297995;

  public static final int tv_lookbookdelete = 2131297996;

  public static final int tv_lookbookset = 2131297997;

  public static final int tv_male = 2131297998;

  public static final int tv_mcancel = 2131297999;

  public static final int tv_mdelete_reply = 2131298000;

  public static final int tv_more = 2131298001;

  public static final int tv_morec = 2131298002;

  public static final int tv_move = 2131298003;

  public static final int tv_mreport = 2131298004;

  public static final int tv_msg = 2131298005;

  public static final int tv_name = 2131298006;

  public static final int tv_name_en = 2131298007;

  public static final int tv_note = 2131298008;

  public static final int tv_noti = 2131298009;

  public static final int tv_notif = 2131298010;

  public static final int tv_num = 2131298011;

  public static final int tv_off_cnt = 2131298012;

  public static final int tv_offline = 2131298013;

  public static final int tv_online = 2131298014;

  public static final int tv_pcnt = 2131298015;

  public static final int tv_pdes = 2131298016;

  public static final int tv_pdesc = 2131298017;

  public static final int tv_personal_info_collection = 2131298018;

  public static final int tv_photo = 2131298019;

  public static final int tv_pit = 2131298020;

  public static final int tv_pitcontent = 2131298021;

  public static final int tv_pittitle = 2131298022;

  public static final int tv_policy = 2131298023;

  public static final int tv_price = 2131298024;

  public static final int tv_prompt = 2131298025;

  public static final int tv_quit = 2131298026;

  public static final int tv_rapidmode = 2131298027;

  public static final int tv_recommend = 2131298028;

  public static final int tv_reg = 2131298029;

  public static final int tv_renew_vip = 2131298030;

  public static final int tv_reply_count = 2131298031;

  public static final int tv_replycomment = 2131298032;

  public static final int tv_report = 2131298033;

  public static final int tv_request = 2131298034;

  public static final int tv_review = 2131298035;

  public static final int tv_reward_desc = 2131298036;

  public static final int tv_reward_title = 2131298037;

  public static final int tv_right = 2131298038;

  public static final int tv_right_btn = 2131298039;

  public static final int tv_right_msg = 2131298040;

  public static final int tv_right_photo = 2131298041;

  public static final int tv_season = 2131298042;

  public static final int tv_see = 2131298043;

  public static final int tv_select_all = 2131298044;

  public static final int tv_selected = 2131298045;

  public static final int tv_send_code = 2131298046;

  public static final int tv_share = 2131298047;

  public static final int tv_shop = 2131298048;

  public static final int tv_signature = 2131298049;

  public static final int tv_size = 2131298050;

  public static final int tv_source = 2131298051;

  public static final int tv_store_addr = 2131298052;

  public static final int tv_store_name = 2131298053;

  public static final int tv_story = 2131298054;

  public static final int tv_suname = 2131298055;

  public static final int tv_support = 2131298056;

  public static final int tv_switch = 2131298057;

  public static final int tv_t = 2131298058;

  public static final int tv_tab_title = 2131298059;

  public static final int tv_third_party_info_sharing = 2131298060;

  public static final int tv_time = 2131298061;

  public static final int tv_tip = 2131298062;

  public static final int tv_tip_desc = 2131298063;

  public static final int tv_tip_title = 2131298064;

  public static final int tv_title = 2131298065;

  public static final int tv_title_brand = 2131298066;

  public static final int tv_top = 2131298067;

  public static final int tv_topic_text = 2131298068;

  public static final int tv_topicnum = 2131298069;

  public static final int tv_topictitle = 2131298070;

  public static final int tv_trend = 2131298071;

  public static final int tv_txt = 2131298072;

  public static final int tv_txtdelete = 2131298073;

  public static final int tv_type = 2131298074;

  public static final int tv_uesrterm = 2131298075;

  public static final int tv_uname = 2131298076;

  public static final int tv_update = 2131298077;

  public static final int tv_user = 2131298078;

  public static final int tv_ver = 2131298079;

  public static final int tv_version = 2131298080;

  public static final int tv_video = 2131298081;

  public static final int tv_viewcnt = 2131298082;

  public static final int tv_vip_desc = 2131298083;

  public static final int tv_volume = 2131298084;

  public static final int tv_whole = 2131298085;

  public static final int tv_year_month = 2131298086;

  public static final int tv_zan = 2131298087;

  public static final int txtHeadTip = 2131298088;

  public static final int ucrop = 2131298089;

  public static final int ucrop_frame = 2131298090;

  public static final int ucrop_photobox = 2131298091;

  public static final int unchecked = 2131298092;

  public static final int uniform = 2131298093;

  public static final int unlabeled = 2131298094;

  public static final int unlogin_layout = 2131298095;

  public static final int unlogin_other = 2131298096;

  public static final int unlogin_wechat = 2131298097;

  /**
   * up is 2131298098 (position 1842), the last of the case-twins in the table. UP, at position 79,
   * is 1763 earlier.
   */
  public static final int up = 2131298098;

  public static final int updateImageView = 2131298099;

  public static final int update_express = 2131298100;

  public static final int useLogo = 2131298101;

  public static final int user_designer_brands = 2131298102;

  public static final int user_designer_brands_tit = 2131298103;

  public static final int user_login_mobile = 2131298104;

  public static final int user_unregister = 2131298105;

  public static final int userhome_lookbook = 2131298106;

  public static final int userhome_lookbook_none = 2131298107;

  /**
   * v1 (2131298108) precedes v_supply because '1' (49) is below '_' (95).
   */
  public static final int v1 = 2131298108;

  public static final int v_supply = 2131298109;

  public static final int vd_lookbook = 2131298110;

  public static final int vertical = 2131298111;

  public static final int videoImageView = 2131298112;

  public static final int videoTextView = 2131298113;

  public static final int videoView = 2131298114;

  public static final int videoView_bg = 2131298115;

  public static final int view = 2131298116;

  public static final int view3 = 2131298117;

  public static final int view4 = 2131298118;

  public static final int viewEnd = 2131298119;

  public static final int viewStart = 2131298120;

  public static final int viewStubHorizontal = 2131298121;

  public static final int viewStubVertical = 2131298122;

  public static final int view_buttom = 2131298123;

  public static final int view_delete_reply = 2131298124;

  public static final int view_fav = 2131298125;

  public static final int view_flw = 2131298126;

  public static final int view_line = 2131298127;

  public static final int view_line_search = 2131298128;

  public static final int view_load = 2131298129;

  public static final int view_lookbook = 2131298130;

  public static final int view_lookbookdelete = 2131298131;

  public static final int view_lookbookset = 2131298132;

  public static final int view_mdelete_reply = 2131298133;

  public static final int view_more = 2131298134;

  public static final int view_morec = 2131298135;

  public static final int view_mreport = 2131298136;

  public static final int view_msg = 2131298137;

  public static final int view_notif = 2131298138;

  public static final int view_offset_helper = 2131298139;

  public static final int view_overlay = 2131298140;

  public static final int view_photo = 2131298141;

  public static final int view_report = 2131298142;

  public static final int view_selected = 2131298143;

  public static final int view_share = 2131298144;

  public static final int view_shop = 2131298145;

  public static final int view_source = 2131298146;

  public static final int view_t = 2131298147;

  /**
   * The four view_tree_ names occupy 2131298148 to 2131298151. Their order follows the first
   * letter after the shared prefix: 'l', 'o', 's', then 'v'.
   */
  public static final int view_tree_lifecycle_owner = 2131298148;

  public static final int view_tree_on_back_pressed_dispatcher_owner = 2131298149;

  public static final int view_tree_saved_state_registry_owner = 2131298150;

  public static final int view_tree_view_model_store_owner = 2131298151;

  public static final int view_txtdelete = 2131298152;

  public static final int viewsTextView = 2131298153;

  public static final int vip_closeImageButton = 2131298154;

  public static final int vip_doc = 2131298155;

  public static final int vip_iv = 2131298156;

  /**
   * visible (2131298157) is followed by visible_removing_fragment_view_tag at 2131298158 because a
   * prefix sorts first.
   */
  public static final int visible = 2131298157;

  public static final int visible_removing_fragment_view_tag = 2131298158;

  public static final int volume_image_tip = 2131298159;

  public static final int volume_progressbar = 2131298160;

  public static final int vv_video = 2131298161;

  public static final int wb_lookbook = 2131298162;

  public static final int wb_view = 2131298163;

  public static final int webview = 2131298164;

  public static final int wechat_friend = 2131298165;

  public static final int wechat_friends_circle = 2131298166;

  public static final int weixinRL = 2131298167;

  public static final int weixinTextView = 2131298168;

  public static final int weixin_okbtn = 2131298169;

  public static final int welfare_closeImageButton = 2131298170;

  public static final int welfare_goodsList = 2131298171;

  public static final int withText = 2131298172;

  public static final int withinBounds = 2131298173;

  public static final int wrap = 2131298174;

  /**
   * wrap (2131298174) precedes wrap_content (2131298175) and wrapper_controls (2131298176). '_'
   * (95) is below 'p' (112), so wrap_content comes before the wrapper names.
   */
  public static final int wrap_content = 2131298175;

  public static final int wrapper_controls = 2131298176;

  public static final int wrapper_reset_rotate = 2131298177;

  public static final int wrapper_rotate_by_angle = 2131298178;

  public static final int wrapper_states = 2131298179;

  public static final int wv_treat = 2131298180;

  /**
   * yes is at position 1925, the second-to-last constant. Only zero_corner_chip sorts after it,
   * because 'z' is the highest lowercase letter.
   */
  public static final int yes = 2131298181;

  /**
   * This is the last and largest value, 2131298182, which is 1926 above ALT, so the table holds
   * 1927 constants. It sits 16185465 below Integer.MAX_VALUE (2147483647), so subtracting the base
   * or adding a small offset to any of these values cannot overflow an int.
   */
  public static final int zero_corner_chip = 2131298182;

  /**
   * The class is final, which rules out subclasses, and this constructor is private, which stops
   * any other class from creating an instance; all use goes through the static fields. The
   * explicit super() only runs Object's constructor.
   */
  private R$id() {
    super();
  }
}
