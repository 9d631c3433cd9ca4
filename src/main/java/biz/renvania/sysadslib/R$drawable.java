/*
 * Maps drawable resource names to fixed int identifiers, so that code in this package can refer to
 * images, shapes and animations by name and pass the number to the platform's resource lookups.
 * The class holds only public static final int fields and a private constructor. Nothing is
 * computed at run time and no state changes. Names run in ASCII order and the values rise with
 * them. The values come in contiguous runs separated by gaps, so each number has to match the
 * packaged resource table entry for its name, not its position in this list.
 */
package biz.renvania.sysadslib;

/**
 * The class is final and its constructor is private, so it can be neither subclassed nor
 * instantiated and serves only as a namespace for constants. Every field is a static final int
 * with a constant initializer, so Java treats each one as a compile-time constant and copies its
 * value into any class that reads it. Editing a value here therefore does not reach callers that
 * are already compiled until they are rebuilt as well.
 */
public final class R$drawable {

    /**
     * Each value follows the Android resource identifier layout: the top byte is the package, the
     * next byte is the resource type, and the low 16 bits are the entry index. Here 0x7f080038
     * splits into package 0x7f, type 0x08 and entry 0x0038, which is 56. Every constant in this
     * class shares the 0x7f08 upper half, so only the low half tells them apart.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=0x7f080038;
    public static final int abc_action_bar_item_background_material=0x7f080039;
    public static final int abc_btn_borderless_material=0x7f08003a;
    public static final int abc_btn_check_material=0x7f08003b;
    /**
     * Names that differ only by a suffix, like this one and the entry two lines above, are
     * separate resources with their own numbers. Nothing in the class links one to the other, so a
     * caller must use the exact field name it needs.
     */
    public static final int abc_btn_check_material_anim=0x7f08003c;
    public static final int abc_btn_check_to_on_mtrl_000=0x7f08003d;
    public static final int abc_btn_check_to_on_mtrl_015=0x7f08003e;
    public static final int abc_btn_colored_material=0x7f08003f;
    public static final int abc_btn_default_mtrl_shape=0x7f080040;
    public static final int abc_btn_radio_material=0x7f080041;
    public static final int abc_btn_radio_material_anim=0x7f080042;
    public static final int abc_btn_radio_to_on_mtrl_000=0x7f080043;
    public static final int abc_btn_radio_to_on_mtrl_015=0x7f080044;
    public static final int abc_btn_switch_to_on_mtrl_00001=0x7f080045;
    public static final int abc_btn_switch_to_on_mtrl_00012=0x7f080046;
    public static final int abc_cab_background_internal_bg=0x7f080047;
    public static final int abc_cab_background_top_material=0x7f080048;
    public static final int abc_cab_background_top_mtrl_alpha=0x7f080049;
    public static final int abc_control_background_material=0x7f08004a;
    public static final int abc_dialog_material_background=0x7f08004b;
    public static final int abc_edit_text_material=0x7f08004c;
    public static final int abc_ic_ab_back_material=0x7f08004d;
    public static final int abc_ic_arrow_drop_right_black_24dp=0x7f08004e;
    public static final int abc_ic_clear_material=0x7f08004f;
    public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f080050;
    public static final int abc_ic_go_search_api_material=0x7f080051;
    public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f080052;
    public static final int abc_ic_menu_cut_mtrl_alpha=0x7f080053;
    public static final int abc_ic_menu_overflow_material=0x7f080054;
    public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f080055;
    public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f080056;
    public static final int abc_ic_menu_share_mtrl_alpha=0x7f080057;
    public static final int abc_ic_search_api_material=0x7f080058;
    public static final int abc_ic_voice_search_api_material=0x7f080059;
    public static final int abc_item_background_holo_dark=0x7f08005a;
    public static final int abc_item_background_holo_light=0x7f08005b;
    public static final int abc_list_divider_material=0x7f08005c;
    public static final int abc_list_divider_mtrl_alpha=0x7f08005d;
    public static final int abc_list_focused_holo=0x7f08005e;
    public static final int abc_list_longpressed_holo=0x7f08005f;
    public static final int abc_list_pressed_holo_dark=0x7f080060;
    public static final int abc_list_pressed_holo_light=0x7f080061;
    public static final int abc_list_selector_background_transition_holo_dark=0x7f080062;
    public static final int abc_list_selector_background_transition_holo_light=0x7f080063;
    public static final int abc_list_selector_disabled_holo_dark=0x7f080064;
    public static final int abc_list_selector_disabled_holo_light=0x7f080065;
    public static final int abc_list_selector_holo_dark=0x7f080066;
    public static final int abc_list_selector_holo_light=0x7f080067;
    public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f080068;
    public static final int abc_popup_background_mtrl_mult=0x7f080069;
    public static final int abc_ratingbar_indicator_material=0x7f08006a;
    public static final int abc_ratingbar_material=0x7f08006b;
    public static final int abc_ratingbar_small_material=0x7f08006c;
    public static final int abc_scrubber_control_off_mtrl_alpha=0x7f08006d;
    public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f08006e;
    public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f08006f;
    public static final int abc_scrubber_primary_mtrl_alpha=0x7f080070;
    public static final int abc_scrubber_track_mtrl_alpha=0x7f080071;
    public static final int abc_seekbar_thumb_material=0x7f080072;
    public static final int abc_seekbar_tick_mark_material=0x7f080073;
    public static final int abc_seekbar_track_material=0x7f080074;
    public static final int abc_spinner_mtrl_am_alpha=0x7f080075;
    public static final int abc_spinner_textfield_background_material=0x7f080076;
    public static final int abc_star_black_48dp=0x7f080077;
    public static final int abc_star_half_black_48dp=0x7f080078;
    public static final int abc_switch_thumb_material=0x7f080079;
    public static final int abc_switch_track_mtrl_alpha=0x7f08007a;
    public static final int abc_tab_indicator_material=0x7f08007b;
    public static final int abc_tab_indicator_mtrl_alpha=0x7f08007c;
    public static final int abc_text_cursor_material=0x7f08007d;
    public static final int abc_text_select_handle_left_mtrl=0x7f08007e;
    public static final int abc_text_select_handle_middle_mtrl=0x7f08007f;
    public static final int abc_text_select_handle_right_mtrl=0x7f080080;
    public static final int abc_textfield_activated_mtrl_alpha=0x7f080081;
    public static final int abc_textfield_default_mtrl_alpha=0x7f080082;
    public static final int abc_textfield_search_activated_mtrl_alpha=0x7f080083;
    public static final int abc_textfield_search_default_mtrl_alpha=0x7f080084;
    public static final int abc_textfield_search_material=0x7f080085;
    /**
     * The abc_ run from the first field to this one has no holes. 0x7f080086 minus 0x7f080038 is
     * 0x4e, or 78, which equals the 78 steps from the first entry of the run to this last one, so
     * each name in the run is exactly one above its predecessor.
     */
    public static final int abc_vector_test=0x7f080086;
    /**
     * After the abc_ run the numbering skips 0x7f080087 through 0x7f080089, which no constant here
     * holds. An identifier must never be computed by adding an offset to a neighbour: 0x7f080086
     * plus one matches no name in this class. The spaces around the equals sign on these three
     * lines have no effect on the values.
     */
    public static final int admob_close_button_black_circle_white_cross = 0x7f08008a;
    public static final int admob_close_button_white_circle_black_cross = 0x7f08008b;
    public static final int admob_close_button_white_cross = 0x7f08008c;
    /**
     * A second gap, 0x7f08008d to 0x7f08008f, comes before the applovin_ block. That block then
     * runs without holes from 0x7f080090 to 0x7f0800bf, which is 0x2f plus one, or 48 consecutive
     * identifiers, one for each of its 48 lines.
     */
    public static final int applovin_creative_debugger_report_ad_rounded_button=0x7f080090;
    public static final int applovin_ic_baseline_add_circle_outline=0x7f080091;
    public static final int applovin_ic_check_mark_bordered=0x7f080092;
    public static final int applovin_ic_check_mark_borderless=0x7f080093;
    public static final int applovin_ic_disclosure_arrow=0x7f080094;
    public static final int applovin_ic_mediation_adjoe=0x7f080095;
    public static final int applovin_ic_mediation_admob=0x7f080096;
    public static final int applovin_ic_mediation_amazon_marketplace=0x7f080097;
    public static final int applovin_ic_mediation_applovin=0x7f080098;
    public static final int applovin_ic_mediation_bidmachine=0x7f080099;
    public static final int applovin_ic_mediation_bigo=0x7f08009a;
    public static final int applovin_ic_mediation_chartboost=0x7f08009b;
    public static final int applovin_ic_mediation_facebook=0x7f08009c;
    public static final int applovin_ic_mediation_fyber=0x7f08009d;
    public static final int applovin_ic_mediation_google_ad_manager=0x7f08009e;
    public static final int applovin_ic_mediation_inmobi=0x7f08009f;
    public static final int applovin_ic_mediation_ironsource=0x7f0800a0;
    public static final int applovin_ic_mediation_line=0x7f0800a1;
    public static final int applovin_ic_mediation_mintegral=0x7f0800a2;
    public static final int applovin_ic_mediation_mobilefuse=0x7f0800a3;
    public static final int applovin_ic_mediation_moloco=0x7f0800a4;
    public static final int applovin_ic_mediation_ogury_presage=0x7f0800a5;
    public static final int applovin_ic_mediation_pangle=0x7f0800a6;
    /**
     * Entries inside a block are ordered purely by spelling, and the identifiers follow that
     * order. A placeholder name like this one therefore sits wherever its letters put it, with a
     * value one above the name before it.
     */
    public static final int applovin_ic_mediation_placeholder=0x7f0800a7;
    public static final int applovin_ic_mediation_pubmatic=0x7f0800a8;
    public static final int applovin_ic_mediation_smaato=0x7f0800a9;
    public static final int applovin_ic_mediation_tiktok=0x7f0800aa;
    public static final int applovin_ic_mediation_unity=0x7f0800ab;
    public static final int applovin_ic_mediation_verve=0x7f0800ac;
    public static final int applovin_ic_mediation_vungle=0x7f0800ad;
    public static final int applovin_ic_mediation_yandex=0x7f0800ae;
    public static final int applovin_ic_mediation_yso=0x7f0800af;
    public static final int applovin_ic_mute_to_unmute=0x7f0800b0;
    public static final int applovin_ic_pause_icon=0x7f0800b1;
    public static final int applovin_ic_play_icon=0x7f0800b2;
    public static final int applovin_ic_privacy_icon=0x7f0800b3;
    public static final int applovin_ic_privacy_icon_layered_list=0x7f0800b4;
    public static final int applovin_ic_replay_icon=0x7f0800b5;
    public static final int applovin_ic_unmute_to_mute=0x7f0800b6;
    public static final int applovin_ic_warning=0x7f0800b7;
    public static final int applovin_ic_warning_outline=0x7f0800b8;
    public static final int applovin_ic_white_small=0x7f0800b9;
    public static final int applovin_ic_x_mark=0x7f0800ba;
    /**
     * The two switch entries after the icon names still continue the same run, 0x7f0800bb and
     * 0x7f0800bc. This shows that each block is numbered by name prefix order, not by the kind of
     * drawable.
     */
    public static final int applovin_mediation_debugger_switch_thumb=0x7f0800bb;
    public static final int applovin_mediation_debugger_switch_track=0x7f0800bc;
    public static final int applovin_rounded_black_background=0x7f0800bd;
    public static final int applovin_rounded_button=0x7f0800be;
    public static final int applovin_rounded_text_view_border=0x7f0800bf;
    /**
     * The btn_checkbox_ entries resume at 0x7f0800ef after the applovin_ block ended at
     * 0x7f0800bf. That is a jump of 0x30, which leaves 47 values this class has no name for. The
     * four btn_checkbox_ values themselves are consecutive.
     */
    public static final int btn_checkbox_checked_mtrl=0x7f0800ef;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=0x7f0800f0;
    public static final int btn_checkbox_unchecked_mtrl=0x7f0800f1;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=0x7f0800f2;
    /**
     * This identifier stands alone between two gaps, with nothing at 0x7f0800f3 through 0x7f08010c
     * before it or at 0x7f08010e through 0x7f080128 after it. Fields are bound by their exact
     * spelling, so renaming one breaks every caller that uses the old name.
     */
    public static final int btn_facebook_natvie_call_selector=0x7f08010d;
    /**
     * The four btn_radio_ values, 0x7f080129 to 0x7f08012c, are consecutive again, even though the
     * entry just above sits far below them.
     */
    public static final int btn_radio_off_mtrl=0x7f080129;
    public static final int btn_radio_off_to_on_mtrl_animation=0x7f08012a;
    public static final int btn_radio_on_mtrl=0x7f08012b;
    public static final int btn_radio_on_to_off_mtrl_animation=0x7f08012c;
    /**
     * A single isolated value comes next. It is followed by the common_ block, which runs from
     * 0x7f080175 to 0x7f080187: 0x12 steps, or 19 consecutive constants.
     */
    public static final int button_save_right=0x7f08016a;
    public static final int common_full_open_on_phone=0x7f080175;
    public static final int common_google_signin_btn_icon_dark=0x7f080176;
    public static final int common_google_signin_btn_icon_dark_focused=0x7f080177;
    public static final int common_google_signin_btn_icon_dark_normal=0x7f080178;
    public static final int common_google_signin_btn_icon_dark_normal_background=0x7f080179;
    public static final int common_google_signin_btn_icon_disabled=0x7f08017a;
    public static final int common_google_signin_btn_icon_light=0x7f08017b;
    public static final int common_google_signin_btn_icon_light_focused=0x7f08017c;
    public static final int common_google_signin_btn_icon_light_normal=0x7f08017d;
    public static final int common_google_signin_btn_icon_light_normal_background=0x7f08017e;
    public static final int common_google_signin_btn_text_dark=0x7f08017f;
    public static final int common_google_signin_btn_text_dark_focused=0x7f080180;
    public static final int common_google_signin_btn_text_dark_normal=0x7f080181;
    public static final int common_google_signin_btn_text_dark_normal_background=0x7f080182;
    public static final int common_google_signin_btn_text_disabled=0x7f080183;
    public static final int common_google_signin_btn_text_light=0x7f080184;
    public static final int common_google_signin_btn_text_light_focused=0x7f080185;
    public static final int common_google_signin_btn_text_light_normal=0x7f080186;
    public static final int common_google_signin_btn_text_light_normal_background=0x7f080187;
    /**
     * The step from 0x7f0801ff to 0x7f080200 is an ordinary increment. The low byte rolls over
     * from 0xff to 0x00 and carries into the next byte, which still belongs to the 16-bit entry
     * field, so the package and type bytes stay 0x7f08.
     */
    public static final int googleg_disabled_color_18=0x7f0801ff;
    public static final int googleg_standard_color_18=0x7f080200;
    /**
     * The six ic_call_ values, 0x7f08023f through 0x7f080244, are consecutive, with the plain
     * names and their suffixed variants interleaved by alphabetical order.
     */
    public static final int ic_call_answer=0x7f08023f;
    public static final int ic_call_answer_low=0x7f080240;
    public static final int ic_call_answer_video=0x7f080241;
    public static final int ic_call_answer_video_low=0x7f080242;
    public static final int ic_call_decline=0x7f080243;
    public static final int ic_call_decline_low=0x7f080244;
    /**
     * The notification_, notify_ and offline_ names form one unbroken run from 0x7f080359 to
     * 0x7f080367, 15 values in all. They are grouped only because their names sort next to each
     * other.
     */
    public static final int notification_action_background=0x7f080359;
    public static final int notification_bg=0x7f08035a;
    public static final int notification_bg_low=0x7f08035b;
    public static final int notification_bg_low_normal=0x7f08035c;
    public static final int notification_bg_low_pressed=0x7f08035d;
    public static final int notification_bg_normal=0x7f08035e;
    public static final int notification_bg_normal_pressed=0x7f08035f;
    public static final int notification_icon_background=0x7f080360;
    public static final int notification_oversize_large_icon_bg=0x7f080361;
    public static final int notification_template_icon_bg=0x7f080362;
    public static final int notification_template_icon_low_bg=0x7f080363;
    public static final int notification_tile_bg=0x7f080364;
    public static final int notify_panel_notification_icon_bg=0x7f080365;
    public static final int offline_dialog_background=0x7f080366;
    public static final int offline_dialog_default_icon_42dp=0x7f080367;
    /**
     * These three neighbours are not consecutive: 0x7f0803b6, then 0x7f0803e7, then 0x7f0803e9,
     * with 0x7f0803e8 missing between the last two. Adjacent lines can therefore differ by one, by
     * two or by dozens of values.
     */
    public static final int shape_green_action_bg=0x7f0803b6;
    public static final int shape_share_ad_bg=0x7f0803e7;
    public static final int shape_share_ad_show_bg=0x7f0803e9;
    /**
     * The two tooltip_ values, 0x7f080437 and 0x7f080438, lead directly into the tt_ block at
     * 0x7f080439 with no gap. Names starting with "to" sort before those starting with "tt".
     */
    public static final int tooltip_frame_dark=0x7f080437;
    public static final int tooltip_frame_light=0x7f080438;
    /**
     * The tt_ block runs from here to the end of the class without a single hole. 0x7f0804a0 minus
     * 0x7f080439 is 0x67, or 103 steps, for 104 constants, the largest contiguous run in the
     * class.
     */
    public static final int tt_ad_arrow_backward=0x7f080439;
    public static final int tt_ad_arrow_forward=0x7f08043a;
    public static final int tt_ad_arrow_right=0x7f08043b;
    public static final int tt_ad_bg_header_gradient=0x7f08043c;
    public static final int tt_ad_close_backup=0x7f08043d;
    public static final int tt_ad_closed_background_300_250=0x7f08043e;
    public static final int tt_ad_closed_background_320_50=0x7f08043f;
    public static final int tt_ad_feedback=0x7f080440;
    public static final int tt_ad_feedback_new=0x7f080441;
    public static final int tt_ad_link=0x7f080442;
    public static final int tt_ad_logo=0x7f080443;
    public static final int tt_ad_refresh=0x7f080444;
    public static final int tt_ad_threedots=0x7f080445;
    public static final int tt_ad_xmark=0x7f080446;
    public static final int tt_ad_zoom_down=0x7f080447;
    public static final int tt_ad_zoom_up=0x7f080448;
    public static final int tt_app_open_top_bg=0x7f080449;
    public static final int tt_back=0x7f08044a;
    public static final int tt_blue_hand=0x7f08044b;
    public static final int tt_button_back=0x7f08044c;
    public static final int tt_button_blue_back=0x7f08044d;
    public static final int tt_close_btn=0x7f08044e;
    public static final int tt_close_move_details_normal=0x7f08044f;
    public static final int tt_close_move_details_pressed=0x7f080450;
    public static final int tt_dislike_icon=0x7f080451;
    public static final int tt_dislike_icon2=0x7f080452;
    public static final int tt_dislike_toast=0x7f080453;
    public static final int tt_enlarge_video=0x7f080454;
    public static final int tt_history_empty_icon=0x7f080455;
    public static final int tt_history_placeholder=0x7f080456;
    public static final int tt_history_titlebar_delete=0x7f080457;
    public static final int tt_item_background_material=0x7f080458;
    public static final int tt_lefterbackicon_titlebar=0x7f080459;
    public static final int tt_lefterbackicon_titlebar_for_dark=0x7f08045a;
    public static final int tt_lefterbackicon_titlebar_press=0x7f08045b;
    public static final int tt_lefterbackicon_titlebar_press_for_dark=0x7f08045c;
    /**
     * Names in this block that share a stem, such as the loading, pressed and for_dark variants
     * elsewhere, are each separate entries. A caller that switches between states has to pick the
     * matching field itself, because no lookup here maps one variant to another.
     */
    public static final int tt_loading=0x7f08045d;
    public static final int tt_more_browser_icon=0x7f08045e;
    public static final int tt_more_copy_icon=0x7f08045f;
    public static final int tt_more_history_icon=0x7f080460;
    public static final int tt_more_privacy_icon=0x7f080461;
    public static final int tt_more_report_icon=0x7f080462;
    public static final int tt_more_retry_icon=0x7f080463;
    public static final int tt_mute=0x7f080464;
    public static final int tt_new_pause_video=0x7f080465;
    public static final int tt_new_pause_video_press=0x7f080466;
    public static final int tt_new_play_video=0x7f080467;
    public static final int tt_normalscreen_loading=0x7f080468;
    public static final int tt_pangle_ad_close_drawable=0x7f080469;
    public static final int tt_refreshing_video_textpage_normal=0x7f08046a;
    public static final int tt_refreshing_video_textpage_pressed=0x7f08046b;
    public static final int tt_report_ad_arrow=0x7f08046c;
    public static final int tt_reward_full_feedback=0x7f08046d;
    public static final int tt_reward_full_mute=0x7f08046e;
    public static final int tt_reward_full_unmute=0x7f08046f;
    public static final int tt_shadow_fullscreen_top=0x7f080470;
    public static final int tt_shadow_lefterback_titlebar=0x7f080471;
    public static final int tt_shadow_lefterback_titlebar_press=0x7f080472;
    public static final int tt_shadow_lefterback_titlebar_press_withoutnight=0x7f080473;
    public static final int tt_shadow_lefterback_titlebar_withoutnight=0x7f080474;
    public static final int tt_shrink_fullscreen=0x7f080475;
    public static final int tt_shrink_video=0x7f080476;
    public static final int tt_skip_btn=0x7f080477;
    public static final int tt_splash_hand=0x7f080478;
    public static final int tt_splash_hand2=0x7f080479;
    public static final int tt_splash_rock=0x7f08047a;
    public static final int tt_splash_shake_hand=0x7f08047b;
    public static final int tt_splash_slide_right_bg=0x7f08047c;
    public static final int tt_splash_slide_right_circle=0x7f08047d;
    public static final int tt_splash_slide_up_10=0x7f08047e;
    public static final int tt_splash_slide_up_arrow=0x7f08047f;
    public static final int tt_splash_slide_up_bg=0x7f080480;
    public static final int tt_splash_slide_up_circle=0x7f080481;
    public static final int tt_splash_slide_up_finger=0x7f080482;
    public static final int tt_splash_twist=0x7f080483;
    public static final int tt_splash_unlock_btn_bg=0x7f080484;
    public static final int tt_splash_unlock_icon_empty=0x7f080485;
    public static final int tt_splash_unlock_image_arrow=0x7f080486;
    public static final int tt_splash_unlock_image_go=0x7f080487;
    /**
     * Because "_" sorts before letters in ASCII, a shorter name comes before its extended forms.
     * That is why tt_star precedes tt_star_thick and tt_star_thick_dark, each one value higher
     * than the last.
     */
    public static final int tt_star=0x7f080488;
    public static final int tt_star_thick=0x7f080489;
    public static final int tt_star_thick_dark=0x7f08048a;
    public static final int tt_suggestion_logo=0x7f08048b;
    public static final int tt_titlebar_backward=0x7f08048c;
    public static final int tt_titlebar_close_drawable=0x7f08048d;
    public static final int tt_titlebar_close_for_dark=0x7f08048e;
    public static final int tt_titlebar_close_new=0x7f08048f;
    public static final int tt_titlebar_close_press=0x7f080490;
    public static final int tt_titlebar_close_press_for_dark=0x7f080491;
    public static final int tt_titlebar_forward=0x7f080492;
    public static final int tt_titlebar_lock=0x7f080493;
    public static final int tt_ugen_rating_star=0x7f080494;
    public static final int tt_unmute=0x7f080495;
    public static final int tt_up_slide=0x7f080496;
    public static final int tt_user=0x7f080497;
    public static final int tt_user_info=0x7f080498;
    public static final int tt_video_close_drawable=0x7f080499;
    public static final int tt_white_hand=0x7f08049a;
    public static final int tt_white_lefterbackicon_titlebar=0x7f08049b;
    public static final int tt_white_lefterbackicon_titlebar_press=0x7f08049c;
    public static final int tt_white_righterbackicon_titlebar=0x7f08049d;
    public static final int tt_white_slide_up=0x7f08049e;
    public static final int tt_wriggle_union=0x7f08049f;
    /**
     * This is the highest value in the class. Its entry index, 0x04a0, is 1184, so every index
     * here fits the 16-bit entry field with plenty of room.
     */
    public static final int tt_wriggle_union_white=0x7f0804a0;


    
    
        /**
         * The only constructor is private and empty, so no code outside the class can create an
         * instance. Callers read the fields statically, for example R$drawable.tt_close_btn,
         * without any object.
         */
        private R$drawable() {}

}
