/*
 * Holds int resource identifiers for layouts, one per named layout, for code elsewhere to pass
 * wherever a layout ID is expected, such as an Android inflate call. The class has no state and no
 * behaviour beyond these constants, and it cannot be instantiated. Values rise strictly in
 * declaration order, which matches the alphabetical order of the names, so each identifier in this
 * file is distinct. Because every field is a static final int initialised with a literal, Java
 * inlines the values into any class that reads them. A changed value therefore only reaches
 * callers after they are recompiled.
 */
package biz.renvania.component;

/**
 * Declared final with only a private constructor, so it is used purely as a namespace of constants
 * and is never subclassed.
 */
public final class R$layout {
    /**
     * The abc_ entries run in consecutive steps of one from 2131558417 to 2131558444, so they form
     * one unbroken block.
     */
    public static final int abc_action_bar_title_item = 2131558417;
    public static final int abc_action_bar_up_container = 2131558418;
    public static final int abc_action_menu_item_layout = 2131558419;
    public static final int abc_action_menu_layout = 2131558420;
    public static final int abc_action_mode_bar = 2131558421;
    public static final int abc_action_mode_close_item_material = 2131558422;
    public static final int abc_activity_chooser_view = 2131558423;
    public static final int abc_activity_chooser_view_list_item = 2131558424;
    public static final int abc_alert_dialog_button_bar_material = 2131558425;
    public static final int abc_alert_dialog_material = 2131558426;
    public static final int abc_alert_dialog_title_material = 2131558427;
    public static final int abc_cascading_menu_item_layout = 2131558428;
    public static final int abc_dialog_title_material = 2131558429;
    public static final int abc_expanded_menu_layout = 2131558430;
    public static final int abc_list_menu_item_checkbox = 2131558431;
    public static final int abc_list_menu_item_icon = 2131558432;
    public static final int abc_list_menu_item_layout = 2131558433;
    public static final int abc_list_menu_item_radio = 2131558434;
    public static final int abc_popup_menu_header_item_layout = 2131558435;
    public static final int abc_popup_menu_item_layout = 2131558436;
    public static final int abc_screen_content_include = 2131558437;
    public static final int abc_screen_simple = 2131558438;
    public static final int abc_screen_simple_overlay_action_mode = 2131558439;
    public static final int abc_screen_toolbar = 2131558440;
    public static final int abc_search_dropdown_item_icons_2line = 2131558441;
    public static final int abc_search_view = 2131558442;
    public static final int abc_select_dialog_material = 2131558443;
    public static final int abc_tooltip = 2131558444;
    /**
     * The basic_view_ names are used exactly as they stand, including the spelling "stoke";
     * renaming a field breaks every caller that refers to it by name.
     */
    public static final int basic_view_color = 2131558485;
    public static final int basic_view_shadow = 2131558486;
    public static final int basic_view_stoke = 2131558487;
    /**
     * The common_ entries run 2131558496 to 2131558503 without a gap, so adding an entry inside
     * this block would require renumbering its neighbours to keep the ascending order.
     */
    public static final int common_filter_adjust_seek_bar = 2131558496;
    public static final int common_filter_fade_btn = 2131558497;
    public static final int common_filter_view = 2131558498;
    public static final int common_item_bottom_layout = 2131558499;
    public static final int common_item_seekbar = 2131558500;
    public static final int common_layout_filter_item = 2131558501;
    public static final int common_layout_filter_item_pro = 2131558502;
    public static final int common_strength_view = 2131558503;
    /**
     * Identifiers here jump between neighbours, for example 2131558506 to 2131558508, so no code
     * can derive one layout ID from another by adding an offset.
     */
    public static final int crop_image_view = 2131558506;
    public static final int custom_dialog = 2131558508;
    /**
     * The design_ group is consecutive from 2131558511 to 2131558525, and the block continues into
     * dialog_anim_edit_text at 2131558526.
     */
    public static final int design_bottom_navigation_item = 2131558511;
    public static final int design_bottom_sheet_dialog = 2131558512;
    public static final int design_layout_snackbar = 2131558513;
    public static final int design_layout_snackbar_include = 2131558514;
    public static final int design_layout_tab_icon = 2131558515;
    public static final int design_layout_tab_text = 2131558516;
    public static final int design_menu_item_action_area = 2131558517;
    public static final int design_navigation_item = 2131558518;
    public static final int design_navigation_item_header = 2131558519;
    public static final int design_navigation_item_separator = 2131558520;
    public static final int design_navigation_item_subheader = 2131558521;
    public static final int design_navigation_menu = 2131558522;
    public static final int design_navigation_menu_item = 2131558523;
    public static final int design_text_input_end_icon = 2131558524;
    public static final int design_text_input_start_icon = 2131558525;
    public static final int dialog_anim_edit_text = 2131558526;
    /**
     * Each edit_ view has a separate layout, and the values 2131558557 to 2131558560 follow one
     * another directly.
     */
    public static final int edit_color_view = 2131558557;
    public static final int edit_label_view = 2131558558;
    public static final int edit_setting_view = 2131558559;
    public static final int edit_text_view = 2131558560;
    /**
     * Although food_edit_text_view and edit_text_view have similar names, they hold different
     * values, 2131558576 and 2131558560, so passing one where the other is meant loads a different
     * layout without any error.
     */
    public static final int food_edit_text_view = 2131558576;
    public static final int insta_text_view = 2131558624;
    public static final int item_anim_font_list = 2131558631;
    public static final int item_anim_text_color = 2131558632;
    public static final int item_anim_text_list = 2131558633;
    public static final int item_gallery_text_color = 2131558641;
    public static final int item_insta_gallery_text_color = 2131558647;
    public static final int item_shape = 2131558669;
    public static final int item_text_color = 2131558677;
    public static final int item_text_combination = 2131558678;
    /**
     * The three label_pager_view_ variants are consecutive, from 2131558681 to 2131558683. Code
     * choosing among them should refer to each name rather than add to the x1 value, because that
     * adjacency is not guaranteed to last.
     */
    public static final int label_pager_view_x1 = 2131558681;
    public static final int label_pager_view_x2 = 2131558682;
    public static final int label_pager_view_x3 = 2131558683;
    public static final int layout_shape = 2131558729;
    public static final int list_label_view = 2131558744;
    /**
     * The material_ entries form a consecutive run from 2131558757 to 2131558770.
     */
    public static final int material_chip_input_combo = 2131558757;
    public static final int material_clock_display = 2131558758;
    public static final int material_clock_display_divider = 2131558759;
    public static final int material_clock_period_toggle = 2131558760;
    public static final int material_clock_period_toggle_land = 2131558761;
    public static final int material_clockface_textview = 2131558762;
    public static final int material_clockface_view = 2131558763;
    public static final int material_radial_view_group = 2131558764;
    public static final int material_textinput_timepicker = 2131558765;
    public static final int material_time_chip = 2131558766;
    public static final int material_time_input = 2131558767;
    public static final int material_timepicker = 2131558768;
    public static final int material_timepicker_dialog = 2131558769;
    public static final int material_timepicker_textinput_display = 2131558770;
    /**
     * The mtrl_ entries start at 2131558788, and this block skips one value between the
     * select_dialog_singlechoice entry (2131558793) and the calendar entries (2131558795).
     */
    public static final int mtrl_alert_dialog = 2131558788;
    public static final int mtrl_alert_dialog_actions = 2131558789;
    public static final int mtrl_alert_dialog_title = 2131558790;
    public static final int mtrl_alert_select_dialog_item = 2131558791;
    public static final int mtrl_alert_select_dialog_multichoice = 2131558792;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131558793;
    /**
     * The calendar layouts run consecutively from 2131558795 to 2131558804.
     */
    public static final int mtrl_calendar_day = 2131558795;
    public static final int mtrl_calendar_day_of_week = 2131558796;
    public static final int mtrl_calendar_days_of_week = 2131558797;
    public static final int mtrl_calendar_horizontal = 2131558798;
    public static final int mtrl_calendar_month = 2131558799;
    public static final int mtrl_calendar_month_labeled = 2131558800;
    public static final int mtrl_calendar_month_navigation = 2131558801;
    public static final int mtrl_calendar_months = 2131558802;
    public static final int mtrl_calendar_vertical = 2131558803;
    public static final int mtrl_calendar_year = 2131558804;
    public static final int mtrl_layout_snackbar = 2131558805;
    public static final int mtrl_layout_snackbar_include = 2131558806;
    public static final int mtrl_navigation_rail_item = 2131558807;
    /**
     * The picker layouts run consecutively from 2131558808 to 2131558817. The date and date-range
     * text inputs have neighbouring but separate identifiers.
     */
    public static final int mtrl_picker_actions = 2131558808;
    public static final int mtrl_picker_dialog = 2131558809;
    public static final int mtrl_picker_fullscreen = 2131558810;
    public static final int mtrl_picker_header_dialog = 2131558811;
    public static final int mtrl_picker_header_fullscreen = 2131558812;
    public static final int mtrl_picker_header_selection_text = 2131558813;
    public static final int mtrl_picker_header_title_text = 2131558814;
    public static final int mtrl_picker_header_toggle = 2131558815;
    public static final int mtrl_picker_text_input_date = 2131558816;
    public static final int mtrl_picker_text_input_date_range = 2131558817;
    public static final int new_edit_color_view = 2131558824;
    /**
     * The notification_ values are not all consecutive: 2131558826 is followed by 2131558833, and
     * 2131558834 by 2131558838.
     */
    public static final int notification_action = 2131558825;
    public static final int notification_action_tombstone = 2131558826;
    public static final int notification_template_custom_big = 2131558833;
    public static final int notification_template_icon_group = 2131558834;
    public static final int notification_template_part_chronometer = 2131558838;
    public static final int notification_template_part_time = 2131558839;
    public static final int res_view_image_item = 2131558848;
    public static final int res_view_widget_selectitem = 2131558849;
    /**
     * The three select_dialog_ variants use 2131558852 to 2131558854, and their ascending order
     * matches the alphabetical order item, multichoice, singlechoice.
     */
    public static final int select_dialog_item_material = 2131558852;
    public static final int select_dialog_multichoice_material = 2131558853;
    public static final int select_dialog_singlechoice_material = 2131558854;
    public static final int show_text_view = 2131558858;
    public static final int support_simple_spinner_dropdown_item = 2131558862;
    public static final int text_background_item = 2131558867;
    public static final int text_font_item_view = 2131558874;
    /**
     * The view_anim_text_ names are used as spelled, including "stype".
     */
    public static final int view_anim_text_bottom = 2131558895;
    public static final int view_anim_text_color = 2131558896;
    public static final int view_anim_text_setting = 2131558897;
    public static final int view_anim_text_stype = 2131558898;
    /**
     * Colour gallery and colour dialog layouts run consecutively from 2131558912 to 2131558915.
     */
    public static final int view_colorgallery = 2131558912;
    public static final int view_colorgradientgallery = 2131558913;
    public static final int view_dialog_colorgradient = 2131558914;
    public static final int view_dialog_colorpicker = 2131558915;
    public static final int view_insta_texture_gallery = 2131558934;
    public static final int view_new_bg_color = 2131558941;
    public static final int view_new_border_color = 2131558942;
    public static final int view_new_text_color = 2131558943;
    /**
     * This is the last and largest layout value in the class, 2131558972.
     */
    public static final int view_time_seek_bar = 2131558972;

    /**
     * Private and empty, so no instance of this constants holder can be created outside the class.
     */
    private R$layout() {
    }
}
