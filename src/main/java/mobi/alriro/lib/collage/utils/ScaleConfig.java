package mobi.alriro.lib.collage.utils;

/**
 * The shape (width / height) a template is laid out for. SCALE_BY_ORIGINAL keeps the template's
 * own square; SCALE_BY_ORIGINAL_0 takes the scale of a photo, set at run time.
 */
public enum ScaleConfig {
    SCALE_BY_ORIGINAL(1f), SCALE_BY_ORIGINAL_0(1f), SCALE_1_TO_1(1f),
    SCALE_3_TO_4(3f / 4f), SCALE_4_TO_3(4f / 3f), SCALE_4_TO_5(4f / 5f), SCALE_5_TO_4(5f / 4f),
    SCALE_16_TO_9(16f / 9f), SCALE_9_TO_16(9f / 16f), SCALE_2_TO_3(2f / 3f), SCALE_3_TO_2(3f / 2f),
    SCALE_1_TO_2(1f / 2f), SCALE_2_TO_1(2f);

    /** Width over height. */
    public float scale;

    ScaleConfig(float scale) {
        this.scale = scale;
    }
}
