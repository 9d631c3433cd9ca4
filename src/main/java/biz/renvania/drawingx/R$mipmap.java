/*
 * Maps image names to mipmap resource ids, which calls such as ImageView.setImageResource or
 * Context.getDrawable accept to load the matching image at the density best suited to the device.
 * The fields are static final ints read only by name, behind a private constructor. Every value
 * starts with 0x7f10 and rises strictly from field to field.
 */
package biz.renvania.drawingx;

public final class R$mipmap {
        /**
         * Every _pressed image directly follows its plain image with an id one higher, as with
         * apply_all at 0x7f100006 and apply_all_pressed at 0x7f100007. A selector or handler that
         * swaps between them should still name both fields rather than add one.
         */
        public static final int apply_all = 0x7f100006;
        public static final int apply_all_pressed = 0x7f100007;
        /**
         * The ten common_ images run without a gap from 0x7f10000c to 0x7f100015: 0x15 minus 0x0c
         * is 9, plus the first.
         */
        public static final int common_effect_fade_in = 0x7f10000c;
        public static final int common_effect_fade_out = 0x7f10000d;
        public static final int common_effect_ok = 0x7f10000e;
        public static final int common_effect_reduction = 0x7f10000f;
        public static final int common_effect_reduction_1 = 0x7f100010;
        public static final int common_effect_small = 0x7f100011;
        public static final int common_effect_vip = 0x7f100012;
        public static final int common_filter_down = 0x7f100013;
        public static final int common_loadings = 0x7f100014;
        public static final int common_triangle = 0x7f100015;
        /**
         * The five drawing_sketch_ images hold 0x7f100018 through 0x7f10001c in a single run.
         */
        public static final int drawing_sketch_back = 0x7f100018;
        public static final int drawing_sketch_done = 0x7f100019;
        public static final int drawing_sketch_re = 0x7f10001a;
        public static final int drawing_sketch_undo = 0x7f10001b;
        public static final int drawing_sketch_zoom = 0x7f10001c;
        public static final int ic_launcher = 0x7f100060;
        public static final int ic_launcher_round = 0x7f100061;
        /**
         * The three alignment images and their pressed forms fill 0x7f1000e1 to 0x7f1000e6,
         * alternating plain and pressed. In this block the plain ids are odd and the pressed ids
         * even, but that pattern follows only from name order.
         */
        public static final int img_alignment_01 = 0x7f1000e1;
        public static final int img_alignment_01_pressed = 0x7f1000e2;
        public static final int img_alignment_02 = 0x7f1000e3;
        public static final int img_alignment_02_pressed = 0x7f1000e4;
        public static final int img_alignment_03 = 0x7f1000e5;
        public static final int img_alignment_03_pressed = 0x7f1000e6;
        public static final int img_check_black = 0x7f10011a;
        public static final int img_color = 0x7f100123;
        public static final int img_edit_cut_left = 0x7f10013d;
        public static final int img_edit_cut_left_pressed = 0x7f10013e;
        public static final int img_edit_cut_right = 0x7f10013f;
        public static final int img_edit_cut_right_pressed = 0x7f100140;
        public static final int img_light_01 = 0x7f100192;
        public static final int img_mago_ok = 0x7f100196;
        public static final int img_magoad_icon = 0x7f100197;
        public static final int img_magoad_seen_icon = 0x7f100198;
        public static final int img_pull_btn_h = 0x7f1001cc;
        public static final int img_share_share_ad = 0x7f10023e;
        public static final int img_sticker_move = 0x7f100244;
        public static final int img_sticker_pin = 0x7f100246;
        public static final int img_sticker_pin_del = 0x7f100247;
        public static final int img_sticker_spin = 0x7f100249;
        public static final int img_sticker_spin_flash = 0x7f10024a;
        /**
         * The img_text_ images are not one run. The ids climb from 0x7f100252 to 0x7f100258, pass
         * over 0x7f100259, continue from 0x7f10025a to 0x7f100263, then move to 0x7f100266, so a
         * loop over a numeric range would hit values with no field.
         */
        public static final int img_text_a_icon = 0x7f100252;
        public static final int img_text_adjust_icon = 0x7f100253;
        public static final int img_text_box_edit = 0x7f100254;
        public static final int img_text_box_rotate = 0x7f100255;
        public static final int img_text_box_size = 0x7f100256;
        public static final int img_text_cancel = 0x7f100257;
        public static final int img_text_color_icon = 0x7f100258;
        public static final int img_text_edit = 0x7f10025a;
        public static final int img_text_edit_no = 0x7f10025b;
        public static final int img_text_edit_ok = 0x7f10025c;
        public static final int img_text_effect = 0x7f10025d;
        public static final int img_text_effect_icon = 0x7f10025e;
        public static final int img_text_keyboard = 0x7f10025f;
        public static final int img_text_label_adjust = 0x7f100260;
        public static final int img_text_ok = 0x7f100261;
        public static final int img_text_retext = 0x7f100262;
        public static final int img_text_retext_icon = 0x7f100263;
        public static final int img_text_shadow_none = 0x7f100266;
        public static final int img_text_sidebar_alignment = 0x7f100267;
        public static final int img_text_sidebar_alignment_pressed = 0x7f100268;
        public static final int img_text_sidebar_border = 0x7f100269;
        public static final int img_text_sidebar_border_pressed = 0x7f10026a;
        public static final int img_text_sidebar_shadow = 0x7f10026b;
        public static final int img_text_sidebar_shadow_pressed = 0x7f10026c;
        public static final int img_text_sidebar_text = 0x7f10026d;
        public static final int img_text_sidebar_text_pressed = 0x7f10026e;
        /**
         * pop_down holds the largest mipmap id, 0x7f100299.
         */
        public static final int pop_down = 0x7f100299;

        /**
         * Prevents instances, since the class only holds these constants.
         */
        private R$mipmap() {}
    }
