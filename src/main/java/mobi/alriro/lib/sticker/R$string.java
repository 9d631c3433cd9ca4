/*
 * Holds integer IDs that code passes to Android resource calls such as Context.getString to fetch
 * the string text for the current configuration. Each field is one ID, and the class holds no
 * other state or behavior.
 */
package mobi.alriro.lib.sticker;

/**
 * The class is final and has only a private constructor, so it is never subclassed or
 * instantiated. Its fields are only read statically.
 */
public final class R$string {
    /**
     * These fields are static final ints with constant initializers, so Java inlines their values
     * into any class that reads them. If a value here changes, callers compiled against the old
     * value keep using it until they are recompiled.
     */
    public static final int abc_action_bar_home_description = 0x7f130002;
    public static final int abc_action_bar_up_description = 0x7f130003;
    public static final int abc_action_menu_overflow_description = 0x7f130004;
    public static final int abc_action_mode_done = 0x7f130005;
    public static final int abc_activity_chooser_view_see_all = 0x7f130006;
    public static final int abc_activitychooserview_choose_application = 0x7f130007;
    public static final int abc_capital_off = 0x7f130008;
    public static final int abc_capital_on = 0x7f130009;
    public static final int abc_menu_alt_shortcut_label = 0x7f13000a;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f13000b;
    public static final int abc_menu_delete_shortcut_label = 0x7f13000c;
    public static final int abc_menu_enter_shortcut_label = 0x7f13000d;
    public static final int abc_menu_function_shortcut_label = 0x7f13000e;
    public static final int abc_menu_meta_shortcut_label = 0x7f13000f;
    public static final int abc_menu_shift_shortcut_label = 0x7f130010;
    public static final int abc_menu_space_shortcut_label = 0x7f130011;
    public static final int abc_menu_sym_shortcut_label = 0x7f130012;
    public static final int abc_prepend_shortcut_label = 0x7f130013;
    public static final int abc_search_hint = 0x7f130014;
    public static final int abc_searchview_description_clear = 0x7f130015;
    public static final int abc_searchview_description_query = 0x7f130016;
    public static final int abc_searchview_description_search = 0x7f130017;
    public static final int abc_searchview_description_submit = 0x7f130018;
    public static final int abc_searchview_description_voice = 0x7f130019;
    public static final int abc_shareactionprovider_share_with = 0x7f13001a;
    public static final int abc_shareactionprovider_share_with_application = 0x7f13001b;
    public static final int abc_toolbar_collapse_description = 0x7f13001c;
    /**
     * Both names and values ascend down the list, so a new entry must keep that order if the list
     * is to stay easy to check by eye.
     */
    public static final int alert_dialog_cancel = 0x7f13002f;
    public static final int alert_dialog_ok = 0x7f130030;
    public static final int app_name = 0x7f130037;
    public static final int dlg_processing = 0x7f1300bc;
    public static final int menu_settings = 0x7f1301d2;
    public static final int search_menu_title = 0x7f1302c8;
    public static final int status_bar_notification_info_overflow = 0x7f1302e9;
    public static final int tag_made_with = 0x7f1302f6;
    /**
     * The warning_ IDs are consecutive, one apart, from warning_failed_connectnet to
     * warning_no_sdmemory.
     */
    public static final int warning_failed_connectnet = 0x7f1303d5;
    public static final int warning_failed_download = 0x7f1303d6;
    public static final int warning_failed_save = 0x7f1303d7;
    public static final int warning_failed_wallpaper = 0x7f1303d8;
    public static final int warning_no_camera = 0x7f1303d9;
    public static final int warning_no_gallery = 0x7f1303da;
    public static final int warning_no_image = 0x7f1303db;
    public static final int warning_no_installed = 0x7f1303dc;
    public static final int warning_no_memory = 0x7f1303dd;
    public static final int warning_no_sd = 0x7f1303de;
    public static final int warning_no_sdmemory = 0x7f1303df;

    /**
     * This empty private constructor stops callers from creating instances.
     */
    private R$string() {
    }
}
