/*
 * Holds int resource identifiers for mipmap images, such as launcher icons, buttons and their
 * pressed states, for lookup by name elsewhere. Values rise strictly in declaration order, so they
 * are all distinct. They also lie above every layout value and below every plural and raw value
 * shown, so none collides across these classes. All fields are static final int literals, so Java
 * inlines them into callers.
 */
package biz.renvania.component;

public final class R$mipmap {
    /**
     * In this listing each _pressed entry is exactly one more than its base, for example
     * 2131755014 and 2131755015. Code should still name both fields rather than add one to the
     * base.
     */
    public static final int apply_all = 2131755014;
    public static final int apply_all_pressed = 2131755015;
    public static final int common_effect_fade_in = 2131755020;
    public static final int common_effect_fade_out = 2131755021;
    public static final int common_effect_ok = 2131755022;
    public static final int common_effect_reduction = 2131755023;
    public static final int common_effect_reduction_1 = 2131755024;
    public static final int common_effect_small = 2131755025;
    public static final int common_effect_vip = 2131755026;
    public static final int common_filter_down = 2131755027;
    public static final int common_loadings = 2131755028;
    public static final int common_triangle = 2131755029;
    public static final int ic_launcher = 2131755104;
    public static final int ic_launcher_round = 2131755105;
    /**
     * The three alignment images and their pressed forms interleave from 2131755233 to 2131755238,
     * so 01 is 233/234, 02 is 235/236 and 03 is 237/238.
     */
    public static final int img_alignment_01 = 2131755233;
    public static final int img_alignment_01_pressed = 2131755234;
    public static final int img_alignment_02 = 2131755235;
    public static final int img_alignment_02_pressed = 2131755236;
    public static final int img_alignment_03 = 2131755237;
    public static final int img_alignment_03_pressed = 2131755238;
    public static final int img_check_black = 2131755290;
    public static final int img_color = 2131755299;
    public static final int img_edit_cut_left = 2131755325;
    public static final int img_edit_cut_left_pressed = 2131755326;
    public static final int img_edit_cut_right = 2131755327;
    public static final int img_edit_cut_right_pressed = 2131755328;
    public static final int img_light_01 = 2131755410;
    public static final int img_mago_ok = 2131755414;
    public static final int img_magoad_icon = 2131755415;
    public static final int img_magoad_seen_icon = 2131755416;
    public static final int img_pull_btn_h = 2131755468;
    /**
     * The sticker values skip 2131755589 and 2131755592, so they are not a contiguous range to
     * iterate over.
     */
    public static final int img_sticker_move = 2131755588;
    public static final int img_sticker_pin = 2131755590;
    public static final int img_sticker_pin_del = 2131755591;
    public static final int img_sticker_spin = 2131755593;
    public static final int img_sticker_spin_flash = 2131755594;
    /**
     * The img_text_ icons run 2131755602 to 2131755619 with a single gap at 2131755609.
     */
    public static final int img_text_a_icon = 2131755602;
    public static final int img_text_adjust_icon = 2131755603;
    public static final int img_text_box_edit = 2131755604;
    public static final int img_text_box_rotate = 2131755605;
    public static final int img_text_box_size = 2131755606;
    public static final int img_text_cancel = 2131755607;
    public static final int img_text_color_icon = 2131755608;
    public static final int img_text_edit = 2131755610;
    public static final int img_text_edit_no = 2131755611;
    public static final int img_text_edit_ok = 2131755612;
    public static final int img_text_effect = 2131755613;
    public static final int img_text_effect_icon = 2131755614;
    public static final int img_text_keyboard = 2131755615;
    public static final int img_text_label_adjust = 2131755616;
    public static final int img_text_ok = 2131755617;
    public static final int img_text_retext = 2131755618;
    public static final int img_text_retext_icon = 2131755619;
    public static final int img_text_shadow_none = 2131755622;
    /**
     * The four sidebar icons pair with their pressed forms, consecutively from 2131755623 to
     * 2131755630.
     */
    public static final int img_text_sidebar_alignment = 2131755623;
    public static final int img_text_sidebar_alignment_pressed = 2131755624;
    public static final int img_text_sidebar_border = 2131755625;
    public static final int img_text_sidebar_border_pressed = 2131755626;
    public static final int img_text_sidebar_shadow = 2131755627;
    public static final int img_text_sidebar_shadow_pressed = 2131755628;
    public static final int img_text_sidebar_text = 2131755629;
    public static final int img_text_sidebar_text_pressed = 2131755630;
    public static final int pop_down = 2131755673;

    /**
     * Private and empty, so this holder is never instantiated.
     */
    private R$mipmap() {
    }
}
