/*
 * Holds int resource identifiers for raw files, looked up by name for reading elsewhere. Values
 * rise strictly in declaration order, and the block from fragment_chroma_key to
 * frament_zoom_in_circle has no gaps. The fields are compile-time constants, so callers hold
 * inlined copies that only change when they are recompiled. The class keeps no state and has no
 * behaviour.
 */
package biz.renvania.component;

public final class R$raw {
    /**
     * The frag_video_show name pairs with vert_video_show at 2131886146, and the vignette-blur
     * fragment name pairs with its vertex name at 2131886147. Each file in a pair needs its own
     * ID.
     */
    public static final int frag_video_show = 2131886085;
    public static final int fragment_chroma_key = 2131886086;
    public static final int fragment_shader_vignette_blur = 2131886087;
    public static final int fragment_shader_zoom_blur = 2131886088;
    /**
     * The frament_ names, spelled as declared, run from 2131886089 to 2131886143 in steps of one,
     * in alphabetical order. An index such as i maps to 2131886089 + i only while this list stays
     * unchanged, so code should use the names.
     */
    public static final int frament_angular = 2131886089;
    public static final int frament_bounce = 2131886090;
    public static final int frament_bow_tie_horizontal = 2131886091;
    public static final int frament_bow_tie_vertical = 2131886092;
    public static final int frament_burn = 2131886093;
    public static final int frament_butterfly_wave_scrawler = 2131886094;
    public static final int frament_cannabis_leaf = 2131886095;
    public static final int frament_circle = 2131886096;
    public static final int frament_circle_crop = 2131886097;
    public static final int frament_circle_open = 2131886098;
    public static final int frament_color_phase = 2131886099;
    public static final int frament_crazy_parametric_fun = 2131886100;
    public static final int frament_cross_hatch = 2131886101;
    public static final int frament_cross_warp = 2131886102;
    public static final int frament_cube = 2131886103;
    public static final int frament_directional_wipe = 2131886104;
    public static final int frament_displacement = 2131886105;
    public static final int frament_doom_screen_transition = 2131886106;
    public static final int frament_door_way = 2131886107;
    public static final int frament_dreamy = 2131886108;
    public static final int frament_dreamy_zoom = 2131886109;
    public static final int frament_fade_gray_scale = 2131886110;
    public static final int frament_fly_eye = 2131886111;
    public static final int frament_glitch_displace = 2131886112;
    public static final int frament_glitch_memories = 2131886113;
    public static final int frament_grid_flip = 2131886114;
    public static final int frament_heart = 2131886115;
    public static final int frament_hexagonalize = 2131886116;
    public static final int frament_inverted_page_curl = 2131886117;
    public static final int frament_kaleidoscope = 2131886118;
    public static final int frament_linear_blur = 2131886119;
    public static final int frament_luma = 2131886120;
    public static final int frament_luminance_melt = 2131886121;
    public static final int frament_morph = 2131886122;
    public static final int frament_multiply_blend = 2131886123;
    public static final int frament_perlin = 2131886124;
    public static final int frament_pinwheel = 2131886125;
    public static final int frament_pixelize = 2131886126;
    public static final int frament_polar_function = 2131886127;
    public static final int frament_radial = 2131886128;
    public static final int frament_random_squares = 2131886129;
    public static final int frament_ripple = 2131886130;
    public static final int frament_simple_zoom = 2131886131;
    /**
     * Although frament_skin_smooth sits among the frament_ entries, it is addressed only by its
     * own identifier, 2131886132, like every other entry.
     */
    public static final int frament_skin_smooth = 2131886132;
    public static final int frament_squares_wire = 2131886133;
    public static final int frament_squeeze = 2131886134;
    public static final int frament_stereo_viewer = 2131886135;
    public static final int frament_swap = 2131886136;
    public static final int frament_swirl = 2131886137;
    public static final int frament_undulating_burn_out = 2131886138;
    public static final int frament_water_drop = 2131886139;
    public static final int frament_wind = 2131886140;
    public static final int frament_window_blinds = 2131886141;
    public static final int frament_window_slice = 2131886142;
    public static final int frament_zoom_in_circle = 2131886143;
    /**
     * These two values jump past 2131886144 and 2131886145, so the raw identifiers are not
     * contiguous at this end.
     */
    public static final int vert_video_show = 2131886146;
    public static final int vertex_shader_vignette_blur = 2131886147;

    /**
     * Private and empty, so this holder is never instantiated.
     */
    private R$raw() {
    }
}
