package com.syteza.calculator;

/**
 * Holds one int handle per drawable resource. Each field is a static final int with a literal
 * value, so Java copies the value into every class that reads it. Changing a number here has no
 * effect on callers until they are recompiled too. The numbers must agree with the ids in the
 * packaged resource table. A mismatch makes a lookup resolve to another drawable or to none.
 */
public final class R$drawable
{
    /**
     * Private and empty so the class cannot be instantiated. It exists only to carry the constants
     * below.
     */
    private R$drawable() {
    }
    
    /**
     * The values start at 2131230720 (0x7F080000) and rise by exactly one per line, in name order.
     * They end at 2131231167 (0x7F0801BF) on the last field, which makes 448 constants. The upper
     * 16 bits never change within this class. Because the values strictly increase, no two fields
     * share a value, so all of them can serve together as case labels in one switch.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230720;
    public static final int abc_action_bar_item_background_material = 2131230721;
    public static final int abc_btn_borderless_material = 2131230722;
    public static final int abc_btn_check_material = 2131230723;
    public static final int abc_btn_check_material_anim = 2131230724;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230725;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230726;
    public static final int abc_btn_colored_material = 2131230727;
    public static final int abc_btn_default_mtrl_shape = 2131230728;
    public static final int abc_btn_radio_material = 2131230729;
    public static final int abc_btn_radio_material_anim = 2131230730;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230733;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230734;
    public static final int abc_cab_background_internal_bg = 2131230735;
    public static final int abc_cab_background_top_material = 2131230736;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230737;
    public static final int abc_control_background_material = 2131230738;
    public static final int abc_dialog_material_background = 2131230739;
    public static final int abc_edit_text_material = 2131230740;
    public static final int abc_ic_ab_back_material = 2131230741;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230742;
    public static final int abc_ic_clear_material = 2131230743;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230744;
    public static final int abc_ic_go_search_api_material = 2131230745;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230746;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230747;
    public static final int abc_ic_menu_overflow_material = 2131230748;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230749;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230750;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230751;
    public static final int abc_ic_search_api_material = 2131230752;
    public static final int abc_ic_voice_search_api_material = 2131230753;
    public static final int abc_item_background_holo_dark = 2131230754;
    public static final int abc_item_background_holo_light = 2131230755;
    public static final int abc_list_divider_material = 2131230756;
    public static final int abc_list_divider_mtrl_alpha = 2131230757;
    public static final int abc_list_focused_holo = 2131230758;
    public static final int abc_list_longpressed_holo = 2131230759;
    public static final int abc_list_pressed_holo_dark = 2131230760;
    public static final int abc_list_pressed_holo_light = 2131230761;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230762;
    public static final int abc_list_selector_background_transition_holo_light = 2131230763;
    public static final int abc_list_selector_disabled_holo_dark = 2131230764;
    public static final int abc_list_selector_disabled_holo_light = 2131230765;
    public static final int abc_list_selector_holo_dark = 2131230766;
    public static final int abc_list_selector_holo_light = 2131230767;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230768;
    public static final int abc_popup_background_mtrl_mult = 2131230769;
    public static final int abc_ratingbar_indicator_material = 2131230770;
    public static final int abc_ratingbar_material = 2131230771;
    public static final int abc_ratingbar_small_material = 2131230772;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230773;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230774;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230775;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230776;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230777;
    public static final int abc_seekbar_thumb_material = 2131230778;
    public static final int abc_seekbar_tick_mark_material = 2131230779;
    public static final int abc_seekbar_track_material = 2131230780;
    public static final int abc_spinner_mtrl_am_alpha = 2131230781;
    public static final int abc_spinner_textfield_background_material = 2131230782;
    public static final int abc_star_black_48dp = 2131230783;
    public static final int abc_star_half_black_48dp = 2131230784;
    public static final int abc_switch_thumb_material = 2131230785;
    public static final int abc_switch_track_mtrl_alpha = 2131230786;
    public static final int abc_tab_indicator_material = 2131230787;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230788;
    public static final int abc_text_cursor_material = 2131230789;
    public static final int abc_text_select_handle_left_mtrl = 2131230790;
    public static final int abc_text_select_handle_middle_mtrl = 2131230791;
    public static final int abc_text_select_handle_right_mtrl = 2131230792;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230793;
    public static final int abc_textfield_default_mtrl_alpha = 2131230794;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230795;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230796;
    public static final int abc_textfield_search_material = 2131230797;
    public static final int abc_vector_test = 2131230798;
    public static final int action_dialog_background_zui = 2131230799;
    public static final int actionbar_background_zui = 2131230800;
    public static final int actionbar_tabview_bg_zui = 2131230801;
    public static final int actiondlg_2btns_bg_zui = 2131230802;
    public static final int actiondlg_background_zui = 2131230803;
    public static final int actiondlg_btn_bg_normal_zui = 2131230804;
    public static final int actiondlg_btn_bg_pressed_zui = 2131230805;
    public static final int actiondlg_btn_bg_zui = 2131230806;
    public static final int actiondlg_btn_cancel_background_zui = 2131230807;
    public static final int actiondlg_btn_cancel_pressed_zui = 2131230808;
    public static final int actiondlg_btn_cancel_selector_zui = 2131230809;
    public static final int alphabetic_index_bar_hint_bg = 2131230810;
    public static final int bottom_bar_background = 2131230811;
    public static final int bottom_bar_divider = 2131230812;
    public static final int bottom_bar_item_bg = 2131230813;
    public static final int bottom_bar_item_shine = 2131230814;
    public static final int bottom_bar_item_shine_bg = 2131230815;
    public static final int bottom_menu = 2131230816;
    public static final int bottom_menu_focused = 2131230817;
    public static final int bottom_menu_image = 2131230818;
    public static final int bottom_tabbar_divider = 2131230819;
    public static final int bottom_toolbar_divider = 2131230820;
    public static final int btn_background_at_list_zui = 2131230821;
    public static final int btn_background_default_zui = 2131230822;
    public static final int btn_borderless_zui = 2131230823;
    public static final int btn_check_anim_zui = 2131230824;
    public static final int btn_check_disabled_zui_dark = 2131230825;
    public static final int btn_check_focused_disabled_zui_dark = 2131230826;
    /**
     * These ten frames, 000 to 009, happen to sit next to each other. So 2131230827 + n gives
     * frame n for n from 0 to 9. That holds only because no other name sorts between them.
     * Computing ids by offset is not reliable elsewhere in this class.
     */
    public static final int btn_check_to_on_mtrl_zui_000_dark = 2131230827;
    public static final int btn_check_to_on_mtrl_zui_001_dark = 2131230828;
    public static final int btn_check_to_on_mtrl_zui_002_dark = 2131230829;
    public static final int btn_check_to_on_mtrl_zui_003_dark = 2131230830;
    public static final int btn_check_to_on_mtrl_zui_004_dark = 2131230831;
    public static final int btn_check_to_on_mtrl_zui_005_dark = 2131230832;
    public static final int btn_check_to_on_mtrl_zui_006_dark = 2131230833;
    public static final int btn_check_to_on_mtrl_zui_007_dark = 2131230834;
    public static final int btn_check_to_on_mtrl_zui_008_dark = 2131230835;
    public static final int btn_check_to_on_mtrl_zui_009_dark = 2131230836;
    public static final int btn_checkbox_checked_mtrl = 2131230837;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230838;
    public static final int btn_checkbox_unchecked_mtrl = 2131230839;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230840;
    public static final int btn_default_mtrl_shape = 2131230841;
    public static final int btn_dialog_zui = 2131230842;
    public static final int btn_dialog_zui_dark = 2131230843;
    public static final int btn_radio_anim_zui = 2131230844;
    public static final int btn_radio_disabled_zui_dark = 2131230845;
    public static final int btn_radio_off_mtrl = 2131230846;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230847;
    public static final int btn_radio_on_mtrl = 2131230848;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230849;
    /**
     * This series has nine frames, 000 to 008, one fewer than the check series above. Code that
     * steps through both cannot share one frame count.
     */
    public static final int btn_radio_to_on_mtrl_zui_000_dark = 2131230850;
    public static final int btn_radio_to_on_mtrl_zui_001_dark = 2131230851;
    public static final int btn_radio_to_on_mtrl_zui_002_dark = 2131230852;
    public static final int btn_radio_to_on_mtrl_zui_003_dark = 2131230853;
    public static final int btn_radio_to_on_mtrl_zui_004_dark = 2131230854;
    public static final int btn_radio_to_on_mtrl_zui_005_dark = 2131230855;
    public static final int btn_radio_to_on_mtrl_zui_006_dark = 2131230856;
    public static final int btn_radio_to_on_mtrl_zui_007_dark = 2131230857;
    public static final int btn_radio_to_on_mtrl_zui_008_dark = 2131230858;
    /**
     * This series has only two entries, 00000 and 00022. The number in the name is not the
     * distance between their ids: 2131230860 is just one above 2131230859.
     */
    public static final int btn_switch_to_on_mtrl_zui_00000_legion = 2131230859;
    public static final int btn_switch_to_on_mtrl_zui_00022_legion = 2131230860;
    public static final int button_colored_big_background_zui = 2131230861;
    public static final int button_colored_small_background_zui = 2131230862;
    public static final int button_focus_not_press_background_zui = 2131230863;
    public static final int button_normal_big_background_zui = 2131230864;
    public static final int button_normal_small_background_zui = 2131230865;
    public static final int dash_divider = 2131230866;
    public static final int dash_divider_preference = 2131230867;
    public static final int del_land = 2131230868;
    public static final int del_multi = 2131230869;
    public static final int del_port = 2131230870;
    public static final int dialog_background_radius_zui = 2131230871;
    public static final int dialog_background_zui = 2131230872;
    public static final int dialog_background_zui_dark = 2131230873;
    public static final int dialog_list_divider_zui = 2131230874;
    public static final int dialog_list_divider_zui_dark = 2131230875;
    public static final int dialog_list_selector_background_focused_zui = 2131230876;
    public static final int dialog_list_selector_background_focused_zui_dark = 2131230877;
    public static final int dialog_list_selector_background_zui = 2131230878;
    public static final int dialog_list_selector_background_zui_dark = 2131230879;
    public static final int dialog_list_selector_zui = 2131230880;
    public static final int dialog_list_selector_zui_dark = 2131230881;
    public static final int display_rad_bg_shape = 2131230882;
    public static final int edit_text_error_bg_zui = 2131230883;
    public static final int edit_text_error_bg_zui_dark = 2131230884;
    public static final int edit_text_zui = 2131230885;
    public static final int edit_text_zui_dark = 2131230886;
    public static final int fastscroll_thumb_default_zui = 2131230887;
    public static final int fastscroll_thumb_pressed_zui = 2131230888;
    public static final int fastscroll_thumb_zui = 2131230889;
    public static final int fastscroll_track_zui = 2131230890;
    public static final int float_dialog_mask_window_bg = 2131230891;
    public static final int ic_ab_back_simple_toolbar = 2131230892;
    public static final int ic_ab_back_simple_toolbar_rtl = 2131230893;
    public static final int ic_ab_back_zui = 2131230894;
    public static final int ic_ab_back_zui_horizontal = 2131230895;
    public static final int ic_back_zui = 2131230896;
    public static final int ic_btn_check_disabled_zui = 2131230897;
    public static final int ic_btn_check_focused_disabled_zui = 2131230898;
    /**
     * Eight frames, 0 to 7. The radio series at 198 has nine, 0 to 8, so the two differ by one in
     * length.
     */
    public static final int ic_btn_check_to_on_mtrl_zui_0 = 2131230899;
    public static final int ic_btn_check_to_on_mtrl_zui_1 = 2131230900;
    public static final int ic_btn_check_to_on_mtrl_zui_2 = 2131230901;
    public static final int ic_btn_check_to_on_mtrl_zui_3 = 2131230902;
    public static final int ic_btn_check_to_on_mtrl_zui_4 = 2131230903;
    public static final int ic_btn_check_to_on_mtrl_zui_5 = 2131230904;
    public static final int ic_btn_check_to_on_mtrl_zui_6 = 2131230905;
    public static final int ic_btn_check_to_on_mtrl_zui_7 = 2131230906;
    public static final int ic_btn_radio_disabled_zui = 2131230907;
    public static final int ic_btn_radio_focused_disabled_zui = 2131230908;
    /**
     * Nine frames, 0 to 8, consecutive from 2131230909 to 2131230917.
     */
    public static final int ic_btn_radio_to_on_mtrl_zui_0 = 2131230909;
    public static final int ic_btn_radio_to_on_mtrl_zui_1 = 2131230910;
    public static final int ic_btn_radio_to_on_mtrl_zui_2 = 2131230911;
    public static final int ic_btn_radio_to_on_mtrl_zui_3 = 2131230912;
    public static final int ic_btn_radio_to_on_mtrl_zui_4 = 2131230913;
    public static final int ic_btn_radio_to_on_mtrl_zui_5 = 2131230914;
    public static final int ic_btn_radio_to_on_mtrl_zui_6 = 2131230915;
    public static final int ic_btn_radio_to_on_mtrl_zui_7 = 2131230916;
    public static final int ic_btn_radio_to_on_mtrl_zui_8 = 2131230917;
    public static final int ic_btn_switch_thumb_disable_off_zui = 2131230918;
    public static final int ic_btn_switch_thumb_disable_on_zui = 2131230919;
    /**
     * Names sort as text, not as numbers. So zui_10 falls between zui_1 and zui_2, and frame n is
     * not zui_0 + n past n = 1. For example, zui_2 is 2131230923, which is zui_0 (2131230920) + 3,
     * not + 2. Anything that walks these frames in visual order has to list the fields by name.
     */
    public static final int ic_btn_switch_to_on_mtrl_zui_0 = 2131230920;
    public static final int ic_btn_switch_to_on_mtrl_zui_1 = 2131230921;
    /**
     * This is the eleventh frame of the series, but it sorts third. Its id, 2131230922, sits
     * between zui_1 and zui_2 rather than after zui_9 (2131230930).
     */
    public static final int ic_btn_switch_to_on_mtrl_zui_10 = 2131230922;
    public static final int ic_btn_switch_to_on_mtrl_zui_2 = 2131230923;
    public static final int ic_btn_switch_to_on_mtrl_zui_3 = 2131230924;
    public static final int ic_btn_switch_to_on_mtrl_zui_4 = 2131230925;
    public static final int ic_btn_switch_to_on_mtrl_zui_5 = 2131230926;
    public static final int ic_btn_switch_to_on_mtrl_zui_6 = 2131230927;
    public static final int ic_btn_switch_to_on_mtrl_zui_7 = 2131230928;
    public static final int ic_btn_switch_to_on_mtrl_zui_8 = 2131230929;
    public static final int ic_btn_switch_to_on_mtrl_zui_9 = 2131230930;
    public static final int ic_clear_api_pressed_zui = 2131230931;
    public static final int ic_clear_api_zui = 2131230932;
    public static final int ic_clear_nor = 2131230933;
    public static final int ic_clear_pressed = 2131230934;
    public static final int ic_clear_zui = 2131230935;
    public static final int ic_color_ab_back_zui = 2131230936;
    public static final int ic_color_clear_api_pressed_zui = 2131230937;
    public static final int ic_color_clear_api_zui = 2131230938;
    public static final int ic_color_clear_zui = 2131230939;
    public static final int ic_color_home_back_normal_zui = 2131230940;
    public static final int ic_color_home_back_pressed_zui = 2131230941;
    public static final int ic_color_menu_moreoverflow_normal_zui = 2131230942;
    public static final int ic_color_menu_moreoverflow_pressed_zui = 2131230943;
    public static final int ic_color_menu_moreoverflow_zui = 2131230944;
    public static final int ic_commit_search_api_mtrl_alpha = 2131230945;
    public static final int ic_commit_search_api_zui = 2131230946;
    public static final int ic_go_search_api_zui = 2131230947;
    public static final int ic_home_back_normal_zui = 2131230948;
    public static final int ic_home_back_pressed_zui = 2131230949;
    public static final int ic_launcher_background = 2131230950;
    public static final int ic_launcher_calculator = 2131230951;
    public static final int ic_launcher_foreground = 2131230952;
    public static final int ic_menu_moreoverflow_normal_zui = 2131230953;
    public static final int ic_menu_moreoverflow_pressed_zui = 2131230954;
    public static final int ic_menu_moreoverflow_zui = 2131230955;
    public static final int ic_menu_sci = 2131230956;
    public static final int ic_notification_small = 2131230957;
    public static final int ic_scrubber_control_focus_mtrl_zui = 2131230958;
    public static final int ic_scrubber_control_to_pressed_disable = 2131230959;
    /**
     * Six frames, 0 to 5, consecutive from 2131230960. The _legion series at 410 also has six,
     * numbered 000 to 005.
     */
    public static final int ic_scrubber_control_to_pressed_mtrl_zui_0 = 2131230960;
    public static final int ic_scrubber_control_to_pressed_mtrl_zui_1 = 2131230961;
    public static final int ic_scrubber_control_to_pressed_mtrl_zui_2 = 2131230962;
    public static final int ic_scrubber_control_to_pressed_mtrl_zui_3 = 2131230963;
    public static final int ic_scrubber_control_to_pressed_mtrl_zui_4 = 2131230964;
    public static final int ic_scrubber_control_to_pressed_mtrl_zui_5 = 2131230965;
    public static final int ic_search_api_zui = 2131230966;
    public static final int ic_simple_toolbar_back_normal_zui = 2131230967;
    public static final int ic_simple_toolbar_back_normal_zui_rtl = 2131230968;
    public static final int ic_simple_toolbar_back_pressed_zui = 2131230969;
    public static final int ic_simple_toolbar_back_pressed_zui_rtl = 2131230970;
    public static final int ic_switch_bg_disabled_zui = 2131230971;
    public static final int ic_switch_bg_focused_disabled_zui = 2131230972;
    public static final int ic_switch_bg_focused_pressed_zui = 2131230973;
    public static final int ic_switch_bg_focused_zui = 2131230974;
    public static final int ic_switch_bg_pressed_zui = 2131230975;
    public static final int ic_switch_bg_zui = 2131230976;
    public static final int ic_tether_password_visible_zui = 2131230977;
    public static final int ic_tether_password_zui = 2131230978;
    public static final int ic_text_select_handle_left_alpha_zui = 2131230979;
    public static final int ic_text_select_handle_middle_alpha_zui = 2131230980;
    public static final int ic_text_select_handle_right_alpha_zui = 2131230981;
    public static final int ic_voice_search_api_zui = 2131230982;
    public static final int item_background_borderless_zui = 2131230983;
    public static final int item_background_not_transparent_zui = 2131230984;
    public static final int item_background_zui = 2131230985;
    public static final int keyboardx_layout_background = 2131230986;
    public static final int keyboardx_view_keyboard_key_delete_icon = 2131230987;
    public static final int keyboardx_view_keyboard_key_delete_normal = 2131230988;
    public static final int keyboardx_view_keyboard_key_delete_press = 2131230989;
    public static final int keyboardx_view_pucker_down = 2131230990;
    public static final int list_divider_horizontal_zui = 2131230991;
    public static final int list_divider_zui = 2131230992;
    public static final int list_selector_background_focused_zui = 2131230993;
    public static final int list_selector_background_zui = 2131230994;
    public static final int list_selector_background_zui_dark = 2131230995;
    public static final int list_selector_focused_zui = 2131230996;
    public static final int list_selector_focused_zui_dark = 2131230997;
    public static final int list_selector_zui = 2131230998;
    public static final int listview_divider_zui = 2131230999;
    /**
     * The plain and _legion frame series are interleaved in name order, so each series advances by
     * two. For example, rotate_001 is 2131231002, which is rotate_000 (2131231000) + 2. The first
     * frame's id plus n does not give frame n of either series.
     */
    public static final int loading_large_rotate_000 = 2131231000;
    /**
     * The _legion frames use the odd offsets from 2131231001 while both series overlap, up to
     * 033_legion at 2131231067. From 034 on, only _legion entries remain and they advance by one.
     */
    public static final int loading_large_rotate_000_legion = 2131231001;
    public static final int loading_large_rotate_001 = 2131231002;
    public static final int loading_large_rotate_001_legion = 2131231003;
    public static final int loading_large_rotate_002 = 2131231004;
    public static final int loading_large_rotate_002_legion = 2131231005;
    public static final int loading_large_rotate_003 = 2131231006;
    public static final int loading_large_rotate_003_legion = 2131231007;
    public static final int loading_large_rotate_004 = 2131231008;
    public static final int loading_large_rotate_004_legion = 2131231009;
    public static final int loading_large_rotate_005 = 2131231010;
    public static final int loading_large_rotate_005_legion = 2131231011;
    public static final int loading_large_rotate_006 = 2131231012;
    public static final int loading_large_rotate_006_legion = 2131231013;
    public static final int loading_large_rotate_007 = 2131231014;
    public static final int loading_large_rotate_007_legion = 2131231015;
    public static final int loading_large_rotate_008 = 2131231016;
    public static final int loading_large_rotate_008_legion = 2131231017;
    public static final int loading_large_rotate_009 = 2131231018;
    public static final int loading_large_rotate_009_legion = 2131231019;
    public static final int loading_large_rotate_010 = 2131231020;
    public static final int loading_large_rotate_010_legion = 2131231021;
    public static final int loading_large_rotate_011 = 2131231022;
    public static final int loading_large_rotate_011_legion = 2131231023;
    public static final int loading_large_rotate_012 = 2131231024;
    public static final int loading_large_rotate_012_legion = 2131231025;
    public static final int loading_large_rotate_013 = 2131231026;
    public static final int loading_large_rotate_013_legion = 2131231027;
    public static final int loading_large_rotate_014 = 2131231028;
    public static final int loading_large_rotate_014_legion = 2131231029;
    public static final int loading_large_rotate_015 = 2131231030;
    public static final int loading_large_rotate_015_legion = 2131231031;
    public static final int loading_large_rotate_016 = 2131231032;
    public static final int loading_large_rotate_016_legion = 2131231033;
    public static final int loading_large_rotate_017 = 2131231034;
    public static final int loading_large_rotate_017_legion = 2131231035;
    public static final int loading_large_rotate_018 = 2131231036;
    public static final int loading_large_rotate_018_legion = 2131231037;
    public static final int loading_large_rotate_019 = 2131231038;
    public static final int loading_large_rotate_019_legion = 2131231039;
    /**
     * Below this point the two series still alternate. A loop that adds 2 per frame from
     * rotate_000 reaches rotate_033 at 2131231066. One more step lands on 2131231068, which is
     * loading_large_rotate_034_legion, not a plain frame.
     */
    public static final int loading_large_rotate_020 = 2131231040;
    public static final int loading_large_rotate_020_legion = 2131231041;
    public static final int loading_large_rotate_021 = 2131231042;
    public static final int loading_large_rotate_021_legion = 2131231043;
    public static final int loading_large_rotate_022 = 2131231044;
    public static final int loading_large_rotate_022_legion = 2131231045;
    public static final int loading_large_rotate_023 = 2131231046;
    public static final int loading_large_rotate_023_legion = 2131231047;
    public static final int loading_large_rotate_024 = 2131231048;
    public static final int loading_large_rotate_024_legion = 2131231049;
    public static final int loading_large_rotate_025 = 2131231050;
    public static final int loading_large_rotate_025_legion = 2131231051;
    public static final int loading_large_rotate_026 = 2131231052;
    public static final int loading_large_rotate_026_legion = 2131231053;
    public static final int loading_large_rotate_027 = 2131231054;
    public static final int loading_large_rotate_027_legion = 2131231055;
    public static final int loading_large_rotate_028 = 2131231056;
    public static final int loading_large_rotate_028_legion = 2131231057;
    public static final int loading_large_rotate_029 = 2131231058;
    public static final int loading_large_rotate_029_legion = 2131231059;
    public static final int loading_large_rotate_030 = 2131231060;
    public static final int loading_large_rotate_030_legion = 2131231061;
    public static final int loading_large_rotate_031 = 2131231062;
    public static final int loading_large_rotate_031_legion = 2131231063;
    public static final int loading_large_rotate_032 = 2131231064;
    public static final int loading_large_rotate_032_legion = 2131231065;
    /**
     * This is the last plain frame, so that series has 34 frames, 000 to 033. The _legion series
     * runs on to 044, giving 45 frames. Code covering both needs a separate bound for each.
     */
    public static final int loading_large_rotate_033 = 2131231066;
    public static final int loading_large_rotate_033_legion = 2131231067;
    /**
     * From here to 044_legion the ids run one apart, 2131231068 to 2131231078. That differs from
     * the two-apart spacing of the _legion frames before this line.
     */
    public static final int loading_large_rotate_034_legion = 2131231068;
    public static final int loading_large_rotate_035_legion = 2131231069;
    public static final int loading_large_rotate_036_legion = 2131231070;
    public static final int loading_large_rotate_037_legion = 2131231071;
    public static final int loading_large_rotate_038_legion = 2131231072;
    public static final int loading_large_rotate_039_legion = 2131231073;
    public static final int loading_large_rotate_040_legion = 2131231074;
    public static final int loading_large_rotate_041_legion = 2131231075;
    public static final int loading_large_rotate_042_legion = 2131231076;
    public static final int loading_large_rotate_043_legion = 2131231077;
    /**
     * This is the last _legion frame, 045 entries from 000_legion at 2131231001 to 044_legion at
     * 2131231078. The gap is uneven because of the interleaving above.
     */
    public static final int loading_large_rotate_044_legion = 2131231078;
    public static final int notification_action_background = 2131231079;
    public static final int notification_bg = 2131231080;
    public static final int notification_bg_low = 2131231081;
    public static final int notification_bg_low_normal = 2131231082;
    public static final int notification_bg_low_pressed = 2131231083;
    public static final int notification_bg_normal = 2131231084;
    public static final int notification_bg_normal_pressed = 2131231085;
    public static final int notification_icon_background = 2131231086;
    public static final int notification_template_icon_bg = 2131231087;
    public static final int notification_template_icon_low_bg = 2131231088;
    public static final int notification_tile_bg = 2131231089;
    public static final int notify_panel_notification_icon_bg = 2131231090;
    public static final int number_keyboard_btn_delete_background = 2131231091;
    public static final int number_keyboard_btn_done_background = 2131231092;
    public static final int number_keyboard_btn_num_background = 2131231093;
    public static final int pad_button_numeric_background_selector = 2131231094;
    public static final int pad_button_operator_background_selector = 2131231095;
    public static final int popup_background_zui = 2131231096;
    public static final int preference_activitated_background = 2131231097;
    public static final int preference_arrow_zui = 2131231098;
    public static final int preference_category_divider_dark = 2131231099;
    public static final int preference_category_x_bg = 2131231100;
    public static final int preference_item_background_zui = 2131231101;
    public static final int preference_item_card_bottom_bg = 2131231102;
    public static final int preference_item_card_middle_bg = 2131231103;
    public static final int preference_item_card_top_bg = 2131231104;
    public static final int preference_item_card_whole_bg = 2131231105;
    public static final int progress_bg_horizontal_zui = 2131231106;
    public static final int progress_primary_horizontal_zui = 2131231107;
    public static final int progress_secondary_horizontal_zui = 2131231108;
    public static final int progressbar_bg_zui = 2131231109;
    public static final int progressbar_horizontal_zui = 2131231110;
    public static final int progressbar_large_zui = 2131231111;
    public static final int progressbar_loading_zui = 2131231112;
    public static final int progressbar_loading_zui_legion = 2131231113;
    public static final int progressbar_medium_zui = 2131231114;
    public static final int progressbar_rotate_zui = 2131231115;
    public static final int progressbar_small_zui = 2131231116;
    public static final int scrollbar_handle_mtrl_alpha_zui = 2131231117;
    public static final int scrubber_control_focus_mtrl_zui = 2131231118;
    public static final int scrubber_control_focus_mtrl_zui_legion = 2131231119;
    public static final int scrubber_control_to_pressed_disable_legion = 2131231120;
    /**
     * Six frames, 000 to 005, consecutive from 2131231121 to 2131231126. No other name sorts
     * inside this run, so 2131231121 + n gives frame n for n from 0 to 5.
     */
    public static final int scrubber_control_to_pressed_mtrl_zui_000_legion = 2131231121;
    public static final int scrubber_control_to_pressed_mtrl_zui_001_legion = 2131231122;
    public static final int scrubber_control_to_pressed_mtrl_zui_002_legion = 2131231123;
    public static final int scrubber_control_to_pressed_mtrl_zui_003_legion = 2131231124;
    public static final int scrubber_control_to_pressed_mtrl_zui_004_legion = 2131231125;
    public static final int scrubber_control_to_pressed_mtrl_zui_005_legion = 2131231126;
    public static final int scrubber_control_zui_anim = 2131231127;
    public static final int scrubber_control_zui_anim_legion = 2131231128;
    public static final int seekbar_track_zui = 2131231129;
    public static final int selector_history_delete_bg_color = 2131231130;
    public static final int selector_ic_clear = 2131231131;
    public static final int selector_switch_stroke = 2131231132;
    public static final int shape_history_delete_bg_n = 2131231133;
    public static final int shape_history_delete_bg_p = 2131231134;
    public static final int shape_pad_numeric_bg = 2131231135;
    public static final int shape_switch_stroke_n = 2131231136;
    public static final int shape_switch_stroke_p = 2131231137;
    public static final int spinner_arrow_color_ab = 2131231138;
    public static final int spinner_arrow_color_ab_pressed = 2131231139;
    public static final int spinner_arrow_pressed_zui = 2131231140;
    public static final int spinner_arrow_zui = 2131231141;
    public static final int spinner_background_zui = 2131231142;
    public static final int spinner_color_ab_background_zui = 2131231143;
    public static final int standard_keyboard_view_key_background = 2131231144;
    public static final int standard_keyboard_view_keyboard_key_caps_lock_icon = 2131231145;
    public static final int standard_keyboard_view_keyboard_key_caps_lock_normal = 2131231146;
    public static final int standard_keyboard_view_keyboard_key_capslock_press = 2131231147;
    public static final int standard_keyboard_view_keyboard_key_white_space = 2131231148;
    public static final int standard_keyboard_view_keyboard_key_whitespace_icon = 2131231149;
    /**
     * The disabled _legion thumbs sit apart from the non-_legion thumb ids at 207 and 208. There
     * is no fixed offset between a plain name and its _legion counterpart.
     */
    public static final int switch_thumb_disabled_off_zui_legion = 2131231150;
    public static final int switch_thumb_disabled_on_zui_legion = 2131231151;
    public static final int switch_thumb_zui_anim = 2131231152;
    public static final int switch_thumb_zui_anim_legion = 2131231153;
    public static final int switch_track_zui = 2131231154;
    public static final int tab_background_zui = 2131231155;
    public static final int tab_default_background_zui = 2131231156;
    public static final int tab_select_background_zui = 2131231157;
    public static final int test_level_drawable = 2131231158;
    public static final int text_cursor_zui = 2131231159;
    public static final int textfield_search_default_zui = 2131231160;
    public static final int textfield_search_selected_zui = 2131231161;
    public static final int textfield_searchview_zui = 2131231162;
    public static final int time_picker_divider = 2131231163;
    public static final int time_picker_vertical_divider = 2131231164;
    public static final int toast_frame_zui = 2131231165;
    public static final int tooltip_frame_dark = 2131231166;
    /**
     * This is the highest value in the class, 2131231167. Every other field is smaller, and the
     * first is 447 below it.
     */
    public static final int tooltip_frame_light = 2131231167;
}
