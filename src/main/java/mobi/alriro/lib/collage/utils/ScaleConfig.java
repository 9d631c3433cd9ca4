package mobi.alriro.lib.collage.utils;

/**
 * The shape (width / height) a template is laid out for. SCALE_BY_ORIGINAL keeps the template's
 * own square; SCALE_BY_ORIGINAL_0 takes the scale of a photo, set at run time.
 */
public enum ScaleConfig {
    SCALE_BY_ORIGINAL(1f), SCALE_BY_ORIGINAL_0(1f), SCALE_1_TO_1(1f),
    SCALE_3_TO_4(3f / 4f), SCALE_4_TO_3(4f / 3f), SCALE_4_TO_5(4f / 5f), SCALE_5_TO_4(5f / 4f),
    SCALE_16_TO_9(16f / 9f), SCALE_9_TO_16(9f / 16f), SCALE_2_TO_3(2f / 3f), SCALE_3_TO_2(3f / 2f),
    SCALE_1_TO_2(1f / 2f), SCALE_2_TO_1(2f),
    // The editors' further canvas ratios (the same enum is imported there as ScaleRatio).
    SCALE_3_TO_5(3f / 5f), SCALE_5_TO_3(5f / 3f), SCALE_5_TO_7(5f / 7f), SCALE_7_TO_5(7f / 5f),
    SCALE_3_TO_1(3f), SCALE_27_TO_10(27f / 10f), SCALE_FACEBOOK_BANNER(820f / 312f),
    SCALE_25_TO_35(25f / 35f), SCALE_127_TO_89(127f / 89f), SCALE_152_TO_102(152f / 102f),
    SCALE_203_TO_152(203f / 152f);

    /** Width over height. */
    public float scale;

    ScaleConfig(float scale) {
        this.scale = scale;
    }
}
