/*
 * Maps layout names to int resource ids that Android calls such as LayoutInflater.inflate and
 * Activity.setContentView take in place of a layout name. Each field is a public static final int,
 * so callers read it as R$layout.name and never need an instance. A value carries no behaviour of
 * its own and only means something when looked up in the app's resource table, where an int that
 * matches no resource makes those calls throw Resources.NotFoundException. Every id here begins
 * with 0x7f0d, and the values ascend strictly from field to field, so no two layouts share an id.
 */
package biz.renvania.drawingx;

/**
 * Each field is initialised with a constant expression, so Java copies its value into every class
 * that reads it, and editing a number here changes nothing in callers until they are recompiled.
 * The same property lets these ids serve as case labels in a switch, and because the values are
 * distinct, such a switch never has duplicate labels.
 */
public final class R$layout {
        /**
         * The first run holds 28 ids that rise by exactly one per field, from 0x7f0d0011 here to
         * 0x7f0d002c at abc_tooltip: 0x2c minus 0x11 is 0x1b, or 27 steps, plus the starting entry
         * gives 28.
         */
        public static final int abc_action_bar_title_item = 0x7f0d0011;
        public static final int abc_action_bar_up_container = 0x7f0d0012;
        public static final int abc_action_menu_item_layout = 0x7f0d0013;
        public static final int abc_action_menu_layout = 0x7f0d0014;
        public static final int abc_action_mode_bar = 0x7f0d0015;
        public static final int abc_action_mode_close_item_material = 0x7f0d0016;
        public static final int abc_activity_chooser_view = 0x7f0d0017;
        public static final int abc_activity_chooser_view_list_item = 0x7f0d0018;
        public static final int abc_alert_dialog_button_bar_material = 0x7f0d0019;
        public static final int abc_alert_dialog_material = 0x7f0d001a;
        public static final int abc_alert_dialog_title_material = 0x7f0d001b;
        public static final int abc_cascading_menu_item_layout = 0x7f0d001c;
        public static final int abc_dialog_title_material = 0x7f0d001d;
        public static final int abc_expanded_menu_layout = 0x7f0d001e;
        public static final int abc_list_menu_item_checkbox = 0x7f0d001f;
        public static final int abc_list_menu_item_icon = 0x7f0d0020;
        public static final int abc_list_menu_item_layout = 0x7f0d0021;
        public static final int abc_list_menu_item_radio = 0x7f0d0022;
        public static final int abc_popup_menu_header_item_layout = 0x7f0d0023;
        public static final int abc_popup_menu_item_layout = 0x7f0d0024;
        public static final int abc_screen_content_include = 0x7f0d0025;
        public static final int abc_screen_simple = 0x7f0d0026;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0027;
        public static final int abc_screen_toolbar = 0x7f0d0028;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f0d0029;
        public static final int abc_search_view = 0x7f0d002a;
        public static final int abc_select_dialog_material = 0x7f0d002b;
        public static final int abc_tooltip = 0x7f0d002c;
        /**
         * Here the values jump from 0x7f0d002c to 0x7f0d004c, and similar jumps recur throughout
         * the class. An id must therefore always be taken from its named field, because adding an
         * offset to a neighbour can give a number that matches no field: abc_tooltip plus one
         * gives 0x7f0d002d, for example.
         */
        public static final int admob_empty_layout = 0x7f0d004c;
        public static final int applovin_debugger_list_item_detail = 0x7f0d004d;
        public static final int applovin_native_ad_media_view = 0x7f0d004e;
        public static final int basic_view_color = 0x7f0d0055;
        public static final int basic_view_shadow = 0x7f0d0056;
        public static final int basic_view_stoke = 0x7f0d0057;
        public static final int browser_actions_context_menu_page = 0x7f0d005a;
        public static final int browser_actions_context_menu_row = 0x7f0d005b;
        /**
         * Eight consecutive ids from 0x7f0d0060 to 0x7f0d0067 cover the common_ layouts.
         * common_layout_filter_item_pro at 0x66 lies directly after common_layout_filter_item at
         * 0x65 simply because its name sorts right after that one.
         */
        public static final int common_filter_adjust_seek_bar = 0x7f0d0060;
        public static final int common_filter_fade_btn = 0x7f0d0061;
        public static final int common_filter_view = 0x7f0d0062;
        public static final int common_item_bottom_layout = 0x7f0d0063;
        public static final int common_item_seekbar = 0x7f0d0064;
        public static final int common_layout_filter_item = 0x7f0d0065;
        public static final int common_layout_filter_item_pro = 0x7f0d0066;
        public static final int common_strength_view = 0x7f0d0067;
        public static final int creative_debugger_displayed_ad_detail_activity = 0x7f0d0069;
        public static final int crop_image_view = 0x7f0d006a;
        public static final int custom_dialog = 0x7f0d006c;
        /**
         * The design_ layouts form an unbroken run of 16 ids, 0x7f0d006f through 0x7f0d007e: 0x7e
         * minus 0x6f is 15, plus one for the first entry.
         */
        public static final int design_bottom_navigation_item = 0x7f0d006f;
        public static final int design_bottom_sheet_dialog = 0x7f0d0070;
        public static final int design_layout_snackbar = 0x7f0d0071;
        public static final int design_layout_snackbar_include = 0x7f0d0072;
        public static final int design_layout_tab_icon = 0x7f0d0073;
        public static final int design_layout_tab_text = 0x7f0d0074;
        public static final int design_menu_item_action_area = 0x7f0d0075;
        public static final int design_navigation_item = 0x7f0d0076;
        public static final int design_navigation_item_header = 0x7f0d0077;
        public static final int design_navigation_item_separator = 0x7f0d0078;
        public static final int design_navigation_item_subheader = 0x7f0d0079;
        public static final int design_navigation_menu = 0x7f0d007a;
        public static final int design_navigation_menu_item = 0x7f0d007b;
        public static final int design_text_input_end_icon = 0x7f0d007c;
        public static final int design_text_input_start_icon = 0x7f0d007d;
        public static final int dialog_anim_edit_text = 0x7f0d007e;
        /**
         * edit_color_view through edit_text_view take four consecutive ids, 0x7f0d009d to
         * 0x7f0d00a0, crossing from 0x9f to 0xa0 without a gap.
         */
        public static final int edit_color_view = 0x7f0d009d;
        public static final int edit_label_view = 0x7f0d009e;
        public static final int edit_setting_view = 0x7f0d009f;
        public static final int edit_text_view = 0x7f0d00a0;
        public static final int food_edit_text_view = 0x7f0d00b0;
        public static final int ime_base_split_test_activity = 0x7f0d00de;
        public static final int ime_secondary_split_test_activity = 0x7f0d00df;
        public static final int insta_text_view = 0x7f0d00e0;
        public static final int item_anim_font_list = 0x7f0d00e7;
        public static final int item_anim_text_color = 0x7f0d00e8;
        public static final int item_anim_text_list = 0x7f0d00e9;
        public static final int item_gallery_text_color = 0x7f0d00f1;
        public static final int item_insta_gallery_text_color = 0x7f0d00f7;
        public static final int item_shape = 0x7f0d010d;
        public static final int item_text_color = 0x7f0d0115;
        public static final int item_text_combination = 0x7f0d0116;
        /**
         * The x1, x2 and x3 label pager layouts hold 0x7f0d0119, 0x7f0d011a and 0x7f0d011b.
         * Although these are consecutive, a caller that picks one by number should still map 1, 2
         * and 3 to the named fields, since nothing in this class ties one value to another.
         */
        public static final int label_pager_view_x1 = 0x7f0d0119;
        public static final int label_pager_view_x2 = 0x7f0d011a;
        public static final int label_pager_view_x3 = 0x7f0d011b;
        public static final int layout_admob_banner_native = 0x7f0d0124;
        public static final int layout_admob_native = 0x7f0d0125;
        public static final int layout_shape = 0x7f0d0149;
        public static final int list_label_view = 0x7f0d0158;
        /**
         * The m3_ ids run from 0x159 to 0x15c, pass over 0x15d, resume at 0x15e and 0x15f, then
         * move on to 0x161 for m3_side_sheet_dialog.
         */
        public static final int m3_alert_dialog = 0x7f0d0159;
        public static final int m3_alert_dialog_actions = 0x7f0d015a;
        public static final int m3_alert_dialog_title = 0x7f0d015b;
        public static final int m3_auto_complete_simple_item = 0x7f0d015c;
        public static final int m3_navigation_menu_divider = 0x7f0d015e;
        public static final int m3_navigation_menu_subheader = 0x7f0d015f;
        public static final int m3_side_sheet_dialog = 0x7f0d0161;
        /**
         * From material_chip_input_combo at 0x7f0d0165 to mediation_debugger_text_view_activity at
         * 0x7f0d0183, the ids rise by one across 31 fields and three name prefixes, so the
         * numbering does not restart for each prefix.
         */
        public static final int material_chip_input_combo = 0x7f0d0165;
        public static final int material_clock_display = 0x7f0d0166;
        public static final int material_clock_display_divider = 0x7f0d0167;
        public static final int material_clock_period_toggle = 0x7f0d0168;
        public static final int material_clock_period_toggle_land = 0x7f0d0169;
        public static final int material_clockface_textview = 0x7f0d016a;
        public static final int material_clockface_view = 0x7f0d016b;
        public static final int material_radial_view_group = 0x7f0d016c;
        public static final int material_textinput_timepicker = 0x7f0d016d;
        public static final int material_time_chip = 0x7f0d016e;
        public static final int material_time_input = 0x7f0d016f;
        public static final int material_timepicker = 0x7f0d0170;
        public static final int material_timepicker_dialog = 0x7f0d0171;
        public static final int material_timepicker_textinput_display = 0x7f0d0172;
        public static final int max_native_ad_banner_icon_and_text_layout = 0x7f0d0173;
        public static final int max_native_ad_banner_view = 0x7f0d0174;
        public static final int max_native_ad_leader_view = 0x7f0d0175;
        public static final int max_native_ad_media_banner_view = 0x7f0d0176;
        public static final int max_native_ad_mrec_view = 0x7f0d0177;
        public static final int max_native_ad_recycler_view_item = 0x7f0d0178;
        public static final int max_native_ad_template_1 = 0x7f0d0179;
        public static final int max_native_ad_vertical_banner_view = 0x7f0d017a;
        public static final int max_native_ad_vertical_leader_view = 0x7f0d017b;
        public static final int max_native_ad_vertical_media_banner_view = 0x7f0d017c;
        public static final int mediation_debugger_ad_unit_detail_activity = 0x7f0d017d;
        public static final int mediation_debugger_list_item_right_detail = 0x7f0d017e;
        public static final int mediation_debugger_list_section = 0x7f0d017f;
        public static final int mediation_debugger_list_section_centered = 0x7f0d0180;
        public static final int mediation_debugger_list_view = 0x7f0d0181;
        public static final int mediation_debugger_multi_ad_activity = 0x7f0d0182;
        public static final int mediation_debugger_text_view_activity = 0x7f0d0183;
        /**
         * The mtrl_ layouts continue that run without a break, with 32 ids from 0x7f0d0184 to
         * 0x7f0d01a3. Together with the previous run, that makes 63 consecutive values from 0x165
         * to 0x1a3.
         */
        public static final int mtrl_alert_dialog = 0x7f0d0184;
        public static final int mtrl_alert_dialog_actions = 0x7f0d0185;
        public static final int mtrl_alert_dialog_title = 0x7f0d0186;
        public static final int mtrl_alert_select_dialog_item = 0x7f0d0187;
        public static final int mtrl_alert_select_dialog_multichoice = 0x7f0d0188;
        public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0d0189;
        public static final int mtrl_auto_complete_simple_item = 0x7f0d018a;
        public static final int mtrl_calendar_day = 0x7f0d018b;
        public static final int mtrl_calendar_day_of_week = 0x7f0d018c;
        public static final int mtrl_calendar_days_of_week = 0x7f0d018d;
        public static final int mtrl_calendar_horizontal = 0x7f0d018e;
        public static final int mtrl_calendar_month = 0x7f0d018f;
        public static final int mtrl_calendar_month_labeled = 0x7f0d0190;
        public static final int mtrl_calendar_month_navigation = 0x7f0d0191;
        public static final int mtrl_calendar_months = 0x7f0d0192;
        public static final int mtrl_calendar_vertical = 0x7f0d0193;
        public static final int mtrl_calendar_year = 0x7f0d0194;
        public static final int mtrl_layout_snackbar = 0x7f0d0195;
        public static final int mtrl_layout_snackbar_include = 0x7f0d0196;
        public static final int mtrl_navigation_rail_item = 0x7f0d0197;
        public static final int mtrl_picker_actions = 0x7f0d0198;
        public static final int mtrl_picker_dialog = 0x7f0d0199;
        public static final int mtrl_picker_fullscreen = 0x7f0d019a;
        public static final int mtrl_picker_header_dialog = 0x7f0d019b;
        public static final int mtrl_picker_header_fullscreen = 0x7f0d019c;
        public static final int mtrl_picker_header_selection_text = 0x7f0d019d;
        public static final int mtrl_picker_header_title_text = 0x7f0d019e;
        public static final int mtrl_picker_header_toggle = 0x7f0d019f;
        public static final int mtrl_picker_text_input_date = 0x7f0d01a0;
        public static final int mtrl_picker_text_input_date_range = 0x7f0d01a1;
        public static final int mtrl_search_bar = 0x7f0d01a2;
        public static final int mtrl_search_view = 0x7f0d01a3;
        /**
         * new_edit_color_view at 0x7f0d01a8 has a different id from edit_color_view at 0x7f0d009d,
         * so inflating one in place of the other loads a different layout.
         */
        public static final int new_edit_color_view = 0x7f0d01a8;
        /**
         * Sixteen notification_ ids run unbroken from 0x7f0d01a9 to 0x7f0d01b8. This int form is
         * also what the RemoteViews constructor expects for its layout argument.
         */
        public static final int notification_action = 0x7f0d01a9;
        public static final int notification_action_tombstone = 0x7f0d01aa;
        public static final int notification_media_action = 0x7f0d01ab;
        public static final int notification_media_cancel_action = 0x7f0d01ac;
        public static final int notification_template_big_media = 0x7f0d01ad;
        public static final int notification_template_big_media_custom = 0x7f0d01ae;
        public static final int notification_template_big_media_narrow = 0x7f0d01af;
        public static final int notification_template_big_media_narrow_custom = 0x7f0d01b0;
        public static final int notification_template_custom_big = 0x7f0d01b1;
        public static final int notification_template_icon_group = 0x7f0d01b2;
        public static final int notification_template_lines_media = 0x7f0d01b3;
        public static final int notification_template_media = 0x7f0d01b4;
        public static final int notification_template_media_custom = 0x7f0d01b5;
        public static final int notification_template_part_chronometer = 0x7f0d01b6;
        public static final int notification_template_part_time = 0x7f0d01b7;
        public static final int offline_ads_dialog = 0x7f0d01b8;
        public static final int res_view_image_item = 0x7f0d01c0;
        public static final int res_view_widget_selectitem = 0x7f0d01c1;
        public static final int select_dialog_item_material = 0x7f0d01c4;
        public static final int select_dialog_multichoice_material = 0x7f0d01c5;
        public static final int select_dialog_singlechoice_material = 0x7f0d01c6;
        public static final int show_text_view = 0x7f0d01ca;
        public static final int support_simple_spinner_dropdown_item = 0x7f0d01ce;
        public static final int text_background_item = 0x7f0d01d3;
        public static final int text_font_item_view = 0x7f0d01da;
        /**
         * The four view_anim_text_ ids, 0x7f0d01ef to 0x7f0d01f2, are consecutive, while the view_
         * entries after them jump to 0x200 and beyond.
         */
        public static final int view_anim_text_bottom = 0x7f0d01ef;
        public static final int view_anim_text_color = 0x7f0d01f0;
        public static final int view_anim_text_setting = 0x7f0d01f1;
        public static final int view_anim_text_stype = 0x7f0d01f2;
        public static final int view_colorgallery = 0x7f0d0200;
        public static final int view_colorgradientgallery = 0x7f0d0201;
        public static final int view_dialog_colorgradient = 0x7f0d0202;
        public static final int view_dialog_colorpicker = 0x7f0d0203;
        public static final int view_drawing_paint_select = 0x7f0d0204;
        public static final int view_insta_texture_gallery = 0x7f0d0216;
        public static final int view_new_bg_color = 0x7f0d021d;
        public static final int view_new_border_color = 0x7f0d021e;
        public static final int view_new_text_color = 0x7f0d021f;
        public static final int view_paint_select_item = 0x7f0d0220;
        /**
         * view_time_seek_bar ends the class with the largest value, 0x7f0d023c. A test that an int
         * lies between 0x7f0d0011 and this value does not prove it names a layout here, since many
         * values in that range match no field.
         */
        public static final int view_time_seek_bar = 0x7f0d023c;

        /**
         * With this private constructor and the final class, code outside the class cannot create
         * an instance and no class can extend it, so the class serves only as a namespace for its
         * static fields.
         */
        private R$layout() {}
    }
