/*
 * Provides int ids for string resources as public static final constants, letting code refer to
 * each text entry by field name. All fields are compile-time constants and are copied into the
 * bytecode of classes that read them. Editing a value here therefore does not change callers
 * already compiled against it. There are no methods and no mutable state, and the private
 * constructor keeps the class from being instantiated outside itself.
 */
package mobi.alriro.instafilter;

public final class R$string {
    /**
     * Values increase strictly in declaration order, no two fields share a value, and the names
     * are sorted alphabetically. A new entry's place in the list can be found by its name.
     */
    public static final int abc_action_bar_home_description = 2131951618;

    public static final int abc_action_bar_up_description = 2131951619;

    public static final int abc_action_menu_overflow_description = 2131951620;

    public static final int abc_action_mode_done = 2131951621;

    public static final int abc_activity_chooser_view_see_all = 2131951622;

    public static final int abc_activitychooserview_choose_application = 2131951623;

    public static final int abc_capital_off = 2131951624;

    public static final int abc_capital_on = 2131951625;

    public static final int abc_menu_alt_shortcut_label = 2131951626;

    public static final int abc_menu_ctrl_shortcut_label = 2131951627;

    public static final int abc_menu_delete_shortcut_label = 2131951628;

    public static final int abc_menu_enter_shortcut_label = 2131951629;

    public static final int abc_menu_function_shortcut_label = 2131951630;

    public static final int abc_menu_meta_shortcut_label = 2131951631;

    public static final int abc_menu_shift_shortcut_label = 2131951632;

    public static final int abc_menu_space_shortcut_label = 2131951633;

    public static final int abc_menu_sym_shortcut_label = 2131951634;

    public static final int abc_prepend_shortcut_label = 2131951635;

    public static final int abc_search_hint = 2131951636;

    public static final int abc_searchview_description_clear = 2131951637;

    public static final int abc_searchview_description_query = 2131951638;

    public static final int abc_searchview_description_search = 2131951639;

    public static final int abc_searchview_description_submit = 2131951640;

    public static final int abc_searchview_description_voice = 2131951641;

    public static final int abc_shareactionprovider_share_with = 2131951642;

    public static final int abc_shareactionprovider_share_with_application = 2131951643;

    public static final int abc_toolbar_collapse_description = 2131951644;

    /**
     * Gap example: abc_toolbar_collapse_description is 2131951644 and this field is 2131951663, a
     * step of 19. Consecutive fields are not consecutive numbers, so no id may be derived from
     * another.
     */
    public static final int alert_dialog_cancel = 2131951663;

    public static final int alert_dialog_ok = 2131951664;

    public static final int app_name = 2131951671;

    public static final int click_change_color = 2131951743;

    public static final int dlg_processing = 2131951804;

    /**
     * Adjacent to dlg_processing (2131951804 then 2131951805). The two are still separate
     * resources with separate ids.
     */
    public static final int dlg_processing2 = 2131951805;

    public static final int extra = 2131951888;

    public static final int intensity = 2131951999;

    public static final int lines = 2131952018;

    public static final int menu_settings = 2131952082;

    public static final int noise = 2131952200;

    public static final int offset = 2131952215;

    public static final int search_menu_title = 2131952328;

    public static final int shiftx = 2131952347;

    public static final int shifty = 2131952348;

    public static final int size = 2131952353;

    public static final int speed = 2131952356;

    public static final int status_bar_notification_info_overflow = 2131952361;

    public static final int tag_made_with = 2131952374;

    public static final int warning_failed_connectnet = 2131952597;

    public static final int warning_failed_download = 2131952598;

    public static final int warning_failed_save = 2131952599;

    public static final int warning_failed_wallpaper = 2131952600;

    public static final int warning_no_camera = 2131952601;

    public static final int warning_no_gallery = 2131952602;

    public static final int warning_no_image = 2131952603;

    public static final int warning_no_installed = 2131952604;

    public static final int warning_no_memory = 2131952605;

    public static final int warning_no_sd = 2131952606;

    public static final int warning_no_sdmemory = 2131952607;

    /**
     * Last and largest id in the class, 2131952611.
     */
    public static final int wave = 2131952611;

    /**
     * Private constructor: nothing outside the class can create an instance, leaving the constants
     * as its only use.
     */
    private R$string() {
    }
}
