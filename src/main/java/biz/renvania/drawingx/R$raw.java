/*
 * Maps raw resource names to int ids that Resources.openRawResource takes to return an InputStream
 * over the file's unprocessed bytes. The fields are static final ints read by name, and every
 * value starts with 0x7f12. Values ascend with the sorted names, so files that belong together by
 * purpose can sit far apart in number.
 */
package biz.renvania.drawingx;

public final class R$raw {
        public static final int applovin_consent_flow_unified_cmp = 0x7f120000;
        /**
         * frag_video_show at 0x7f120005 and vert_video_show at 0x7f120042 are far apart only
         * because of name order, so code loading both must name each field, as no offset links
         * them.
         */
        public static final int frag_video_show = 0x7f120005;
        public static final int fragment_chroma_key = 0x7f120006;
        /**
         * The same holds for fragment_shader_vignette_blur at 0x7f120007 and
         * vertex_shader_vignette_blur at 0x7f120043.
         */
        public static final int fragment_shader_vignette_blur = 0x7f120007;
        public static final int fragment_shader_zoom_blur = 0x7f120008;
        /**
         * The frament_ files take 55 consecutive ids from 0x7f120009 to 0x7f12003f: 0x3f minus
         * 0x09 is 0x36, or 54, plus the first. They follow directly after the four ids at 0x05 to
         * 0x08, giving 59 unbroken values starting at 0x7f120005.
         */
        public static final int frament_angular = 0x7f120009;
        public static final int frament_bounce = 0x7f12000a;
        public static final int frament_bow_tie_horizontal = 0x7f12000b;
        public static final int frament_bow_tie_vertical = 0x7f12000c;
        public static final int frament_burn = 0x7f12000d;
        public static final int frament_butterfly_wave_scrawler = 0x7f12000e;
        public static final int frament_cannabis_leaf = 0x7f12000f;
        public static final int frament_circle = 0x7f120010;
        public static final int frament_circle_crop = 0x7f120011;
        public static final int frament_circle_open = 0x7f120012;
        public static final int frament_color_phase = 0x7f120013;
        public static final int frament_crazy_parametric_fun = 0x7f120014;
        public static final int frament_cross_hatch = 0x7f120015;
        public static final int frament_cross_warp = 0x7f120016;
        public static final int frament_cube = 0x7f120017;
        public static final int frament_directional_wipe = 0x7f120018;
        public static final int frament_displacement = 0x7f120019;
        public static final int frament_doom_screen_transition = 0x7f12001a;
        public static final int frament_door_way = 0x7f12001b;
        public static final int frament_dreamy = 0x7f12001c;
        public static final int frament_dreamy_zoom = 0x7f12001d;
        public static final int frament_fade_gray_scale = 0x7f12001e;
        public static final int frament_fly_eye = 0x7f12001f;
        public static final int frament_glitch_displace = 0x7f120020;
        public static final int frament_glitch_memories = 0x7f120021;
        public static final int frament_grid_flip = 0x7f120022;
        public static final int frament_heart = 0x7f120023;
        public static final int frament_hexagonalize = 0x7f120024;
        public static final int frament_inverted_page_curl = 0x7f120025;
        public static final int frament_kaleidoscope = 0x7f120026;
        public static final int frament_linear_blur = 0x7f120027;
        public static final int frament_luma = 0x7f120028;
        public static final int frament_luminance_melt = 0x7f120029;
        public static final int frament_morph = 0x7f12002a;
        public static final int frament_multiply_blend = 0x7f12002b;
        public static final int frament_perlin = 0x7f12002c;
        public static final int frament_pinwheel = 0x7f12002d;
        public static final int frament_pixelize = 0x7f12002e;
        public static final int frament_polar_function = 0x7f12002f;
        public static final int frament_radial = 0x7f120030;
        public static final int frament_random_squares = 0x7f120031;
        public static final int frament_ripple = 0x7f120032;
        public static final int frament_simple_zoom = 0x7f120033;
        public static final int frament_skin_smooth = 0x7f120034;
        public static final int frament_squares_wire = 0x7f120035;
        public static final int frament_squeeze = 0x7f120036;
        public static final int frament_stereo_viewer = 0x7f120037;
        public static final int frament_swap = 0x7f120038;
        public static final int frament_swirl = 0x7f120039;
        public static final int frament_undulating_burn_out = 0x7f12003a;
        public static final int frament_water_drop = 0x7f12003b;
        public static final int frament_wind = 0x7f12003c;
        public static final int frament_window_blinds = 0x7f12003d;
        public static final int frament_window_slice = 0x7f12003e;
        public static final int frament_zoom_in_circle = 0x7f12003f;
        /**
         * After that run, the values pass over 0x7f120040 before omsdk_v1_6_2 at 0x7f120041.
         */
        public static final int omsdk_v1_6_2 = 0x7f120041;
        public static final int vert_video_show = 0x7f120042;
        /**
         * vertex_shader_vignette_blur holds the largest raw id here, 0x7f120043.
         */
        public static final int vertex_shader_vignette_blur = 0x7f120043;

        /**
         * Private, so the class is never instantiated and only groups these ids.
         */
        private R$raw() {}
    }
