/*
 * Holds int constants under one final class, so other code can refer to each value by field name,
 * such as the dialog button labels, processing messages and warning texts these fields are named
 * for.
 */
package mobi.alriro.lib.sysutillib;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so it serves purely as a namespace for the static fields below.
 */
public final class R$string {
	/**
	 * Each field is a static final int with a constant initializer, so it is a compile-time
	 * constant that the Java compiler copies into every class using it; changing a value here
	 * leaves already-compiled callers holding the old number until they are recompiled.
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
	 * Values grow with declaration order but leave gaps: this one is 0x7f13002f while the field
	 * above is 0x7f13001c, so never derive one ID from another by arithmetic.
	 */
	public static final int alert_dialog_cancel = 0x7f13002f;
	public static final int alert_dialog_ok = 0x7f130030;
	public static final int dlg_processing = 0x7f1300bc;
	public static final int dlg_processing2 = 0x7f1300bd;
	public static final int menu_settings = 0x7f1301d2;
	public static final int search_menu_title = 0x7f1302c8;
	public static final int status_bar_notification_info_overflow = 0x7f1302f3;
	public static final int tag_made_with = 0x7f130300;
	/**
	 * These eleven warning fields happen to run contiguously from 0x7f1303df to 0x7f1303e9, yet
	 * callers should still name each field rather than rely on that order.
	 */
	public static final int warning_failed_connectnet = 0x7f1303df;
	public static final int warning_failed_download = 0x7f1303e0;
	public static final int warning_failed_save = 0x7f1303e1;
	public static final int warning_failed_wallpaper = 0x7f1303e2;
	public static final int warning_no_camera = 0x7f1303e3;
	public static final int warning_no_gallery = 0x7f1303e4;
	public static final int warning_no_image = 0x7f1303e5;
	public static final int warning_no_installed = 0x7f1303e6;
	public static final int warning_no_memory = 0x7f1303e7;
	public static final int warning_no_sd = 0x7f1303e8;
	public static final int warning_no_sdmemory = 0x7f1303e9;

	/**
	 * Private, so no instance can be created from outside the class.
	 */
	private R$string() {}
}
