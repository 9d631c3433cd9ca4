/*
 * Holds integer constants that name layout resources, the form the Android resource APIs take, for
 * example when LayoutInflater.inflate builds a view from a layout ID. Callers pass a field to the
 * platform, which resolves the layout. No method reads or changes these values.
 */
package mobi.alriro.lib.collage;

public final class R$layout {

    /**
     * The private constructor is the only constructor, so no code outside the class can create an
     * instance, and every member is reached statically as R$layout.name.
     */
    private R$layout() {
    }

    /**
     * Each field is a compile-time constant, so Java copies its value into any class that reads
     * it. Changing a number here does not reach callers compiled against the old value until they
     * are rebuilt.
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
     * Values rise in field order but skip ranges, for example from 2131558444 for abc_tooltip to
     * 2131558508 here. The IDs are therefore not a dense index, and subtracting the first ID does
     * not give a usable array position.
     */
    public static final int custom_dialog = 2131558508;

    public static final int item_gallery_text_color = 2131558641;

    public static final int item_text_color = 2131558677;

    public static final int notification_action = 2131558825;

    public static final int notification_action_tombstone = 2131558826;

    public static final int notification_template_custom_big = 2131558833;

    public static final int notification_template_icon_group = 2131558834;

    public static final int notification_template_part_chronometer = 2131558838;

    public static final int notification_template_part_time = 2131558839;

    public static final int res_view_image_item = 2131558848;

    public static final int res_view_widget_selectitem = 2131558849;

    public static final int select_dialog_item_material = 2131558852;

    public static final int select_dialog_multichoice_material = 2131558853;

    public static final int select_dialog_singlechoice_material = 2131558854;

    public static final int support_simple_spinner_dropdown_item = 2131558862;

    /**
     * The last four fields run without a gap from 2131558912 to 2131558915. Stepping from one ID
     * to the next by adding one works only inside such runs and fails across the skips noted
     * above.
     */
    public static final int view_colorgallery = 2131558912;

    public static final int view_colorgradientgallery = 2131558913;

    public static final int view_dialog_colorgradient = 2131558914;

    public static final int view_dialog_colorpicker = 2131558915;
}
