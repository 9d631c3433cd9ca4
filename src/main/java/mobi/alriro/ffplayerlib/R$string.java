/*
 * Maps string-resource names to fixed integer ids, one public static final int per string. Code
 * passes these ids to Android's resource lookup (for example Resources.getString) to fetch the
 * text for the current locale. Because each field is a compile-time constant, its value is inlined
 * into every class that reads it, so changing a value here only takes effect once those classes
 * are recompiled.
 */
package mobi.alriro.ffplayerlib;

/**
 * Final with only static members, so it serves purely as a namespace of ids and cannot be
 * subclassed.
 */
public final class R$string {
    /**
     * Fields are ordered by name, and their values rise in the same order; gaps such as 0x7f13001c
     * to 0x7f13002f below mean the values are not a contiguous run.
     */
    public static final int abc_action_bar_home_description=0x7f130002;
    public static final int abc_action_bar_up_description=0x7f130003;
    public static final int abc_action_menu_overflow_description=0x7f130004;
    public static final int abc_action_mode_done=0x7f130005;
    public static final int abc_activity_chooser_view_see_all=0x7f130006;
    public static final int abc_activitychooserview_choose_application=0x7f130007;
    public static final int abc_capital_off=0x7f130008;
    public static final int abc_capital_on=0x7f130009;
    public static final int abc_menu_alt_shortcut_label=0x7f13000a;
    public static final int abc_menu_ctrl_shortcut_label=0x7f13000b;
    public static final int abc_menu_delete_shortcut_label=0x7f13000c;
    public static final int abc_menu_enter_shortcut_label=0x7f13000d;
    public static final int abc_menu_function_shortcut_label=0x7f13000e;
    public static final int abc_menu_meta_shortcut_label=0x7f13000f;
    public static final int abc_menu_shift_shortcut_label=0x7f130010;
    public static final int abc_menu_space_shortcut_label=0x7f130011;
    public static final int abc_menu_sym_shortcut_label=0x7f130012;
    public static final int abc_prepend_shortcut_label=0x7f130013;
    public static final int abc_search_hint=0x7f130014;
    public static final int abc_searchview_description_clear=0x7f130015;
    public static final int abc_searchview_description_query=0x7f130016;
    public static final int abc_searchview_description_search=0x7f130017;
    public static final int abc_searchview_description_submit=0x7f130018;
    public static final int abc_searchview_description_voice=0x7f130019;
    public static final int abc_shareactionprovider_share_with=0x7f13001a;
    public static final int abc_shareactionprovider_share_with_application=0x7f13001b;
    public static final int abc_toolbar_collapse_description=0x7f13001c;
    /**
     * Neighbouring names can be one apart, as alert_dialog_cancel 0x7f13002f and alert_dialog_ok
     * 0x7f130030, so a mistyped value can silently point at another string instead of failing.
     */
    public static final int alert_dialog_cancel=0x7f13002f;
    public static final int alert_dialog_ok=0x7f130030;
    public static final int alignment=0x7f130031;
    public static final int app_name=0x7f130037;
    public static final int background_color=0x7f13004b;
    public static final int basic_align=0x7f13004d;
    public static final int basic_shadow=0x7f13004f;
    public static final int basic_space=0x7f130050;
    public static final int basic_stroke=0x7f130051;
    public static final int basic_underline=0x7f130052;
    public static final int click_change_color=0x7f13007f;
    /**
     * Only the value reaches the lookup, so renaming a field leaves the shown text unchanged,
     * while editing the number makes every caller show a different string.
     */
    public static final int dlg_processing=0x7f1300bc;
    public static final int dlg_processing2=0x7f1300bd;
    public static final int extra=0x7f130110;
    public static final int intensity=0x7f13017f;
    public static final int lines=0x7f130192;
    public static final int menu_settings=0x7f1301d2;
    public static final int noise=0x7f130248;
    public static final int none=0x7f130249;
    public static final int offset=0x7f130257;
    public static final int search_menu_title=0x7f1302c8;
    public static final int shiftx=0x7f1302db;
    public static final int shifty=0x7f1302dc;
    public static final int size=0x7f1302e1;
    public static final int speed=0x7f1302e4;
    public static final int status_bar_notification_info_overflow=0x7f1302e9;
    public static final int tag_made_with=0x7f1302f6;
    public static final int text_border=0x7f1302fe;
    public static final int text_color=0x7f1302ff;
    public static final int text_label=0x7f130300;
    public static final int text_shadow=0x7f130305;
    public static final int top_label_bar_back=0x7f130315;
    /**
     * The warning_ fields run consecutively from 0x7f1303d5 to 0x7f1303df, one apart, so a value
     * copied from a neighbour lands on an adjacent warning.
     */
    public static final int warning_failed_connectnet=0x7f1303d5;
    public static final int warning_failed_download=0x7f1303d6;
    public static final int warning_failed_save=0x7f1303d7;
    public static final int warning_failed_wallpaper=0x7f1303d8;
    public static final int warning_no_camera=0x7f1303d9;
    public static final int warning_no_gallery=0x7f1303da;
    public static final int warning_no_image=0x7f1303db;
    public static final int warning_no_installed=0x7f1303dc;
    public static final int warning_no_memory=0x7f1303dd;
    public static final int warning_no_sd=0x7f1303de;
    public static final int warning_no_sdmemory=0x7f1303df;
    public static final int wave=0x7f1303e3;

    /**
     * Private and empty, so no instance can be created and the ids are reached only through the
     * class name.
     */
    private R$string() {
    }
}
