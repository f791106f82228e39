package com.syteza.calculator;

public final class R {
    public static final class anim {
        public static final int abc_fade_in = 0x7f010000;
        public static final int abc_fade_out = 0x7f010001;
        public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
        public static final int abc_popup_enter = 0x7f010003;
        public static final int abc_popup_exit = 0x7f010004;
        public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
        public static final int abc_slide_in_bottom = 0x7f010006;
        public static final int abc_slide_in_top = 0x7f010007;
        public static final int abc_slide_out_bottom = 0x7f010008;
        public static final int abc_slide_out_top = 0x7f010009;
        public static final int abc_tooltip_enter = 0x7f01000a;
        public static final int abc_tooltip_exit = 0x7f01000b;
        public static final int activity_close_enter_zui = 0x7f01000c;
        public static final int activity_close_enter_zui_horizontal = 0x7f01000d;
        public static final int activity_close_exit_zui = 0x7f01000e;
        public static final int activity_close_exit_zui_horizontal = 0x7f01000f;
        public static final int activity_open_enter_zui = 0x7f010010;
        public static final int activity_open_enter_zui_horizontal = 0x7f010011;
        public static final int activity_open_exit_zui = 0x7f010012;
        public static final int activity_open_exit_zui_horizontal = 0x7f010013;
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010014;
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010015;
        public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010016;
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010017;
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010018;
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010019;
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01001a;
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001b;
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001c;
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001d;
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001e;
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001f;
        public static final int dialog_enter = 0x7f010020;
        public static final int dialog_exit = 0x7f010021;
        public static final int float_left_bottom = 0x7f010022;
        public static final int float_left_top = 0x7f010023;
        public static final int float_right_bottom = 0x7f010024;
        public static final int float_right_top = 0x7f010025;
        public static final int fragment_fast_out_extra_slow_in = 0x7f010026;
        public static final int keyboardx_view_anim_in = 0x7f010027;
        public static final int keyboardx_view_anim_out = 0x7f010028;
        public static final int options_panel_enter = 0x7f010029;
        public static final int options_panel_enter_long = 0x7f01002a;
        public static final int options_panel_enter_long_horizontal = 0x7f01002b;
        public static final int options_panel_enter_medium = 0x7f01002c;
        public static final int options_panel_enter_medium_horizontal = 0x7f01002d;
        public static final int options_panel_enter_short = 0x7f01002e;
        public static final int options_panel_enter_short_horizontal = 0x7f01002f;
        public static final int options_panel_exit = 0x7f010030;
        public static final int options_panel_exit_horizontal = 0x7f010031;
        public static final int popup_enter_material = 0x7f010032;
        public static final int popup_enter_zui = 0x7f010033;
        public static final int popup_exit_material = 0x7f010034;
        public static final int popup_exit_zui = 0x7f010035;
        public static final int push_down_out = 0x7f010036;
        public static final int push_up_in = 0x7f010037;
        public static final int zui_keyboard_view_anim_in = 0x7f010038;
        public static final int zui_keyboard_view_anim_out = 0x7f010039;

        private anim() {
        }
    }

    public static final class animator {
        public static final int fragment_close_enter = 0x7f020000;
        public static final int fragment_close_exit = 0x7f020001;
        public static final int fragment_fade_enter = 0x7f020002;
        public static final int fragment_fade_exit = 0x7f020003;
        public static final int fragment_open_enter = 0x7f020004;
        public static final int fragment_open_exit = 0x7f020005;

        private animator() {
        }
    }

    public static final class array {
        public static final int alphabetic_index_bar_horizontal_values = 0x7f030000;
        public static final int alphabetic_index_bar_values = 0x7f030001;
        public static final int datePickerXMonth = 0x7f030002;
        public static final int datePickerXWeek = 0x7f030003;
        public static final int errors_array = 0x7f030004;
        public static final int history_float_menus = 0x7f030005;

        private array() {
        }
    }
}
