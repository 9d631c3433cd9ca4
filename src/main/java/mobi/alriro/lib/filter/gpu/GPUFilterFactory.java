/*
 * Maps a GPUFilterType to a ready GPUImageFilter in three steps. First, a switch returns the
 * adjustment, blur, vignette and chroma key types as their own classes. Next, the types in the
 * transition range get a transition filter built from a GLSL body. Last, every other type is
 * wrapped as one pass in a GPUImageFilterGroup. That pass is picked in this order: a lookup table
 * decoded from assetFile, a fixed effect class, a time effect body, or a colour-tone shader. When
 * none of these applies, the pass is a plain GPUImageFilter that copies the image.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Locale;

import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageTimeEffectFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageBoxBlurFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageChromaKeyFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageLookupFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageMotionBlurFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

/**
 * Makes the filter for a GPUFilterType. Adjustments, blurs, vignettes, chroma key and transitions
 * come back as their own class (callers cast to it); colour looks and video effects come back as a
 * GPUImageFilterGroup of their passes. A type without a look of its own draws the image unchanged.
 */
public class GPUFilterFactory {

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        // With no table file, the lookup path is skipped and the type alone picks the pass.
        return createFilterForType(context, type, null);
    }

    /** assetFile: the lookup table image (512x512) for LOOKUP-style types. */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type, String assetFile) {
        // Null is treated as NOFILTER, which falls through to the group and, unless the helper
        // tables below list it, to a plain copy pass.
        if (type == null) {
            type = GPUFilterType.NOFILTER;
        }
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                // Built with 1.0, not the class's own default of 1.2, so a fresh contrast filter
                // starts out leaving the image unchanged.
                return new GPUImageContrastFilter(1.0f);
            case SATURATION:
                return new GPUImageSaturationFilter();
            case EXPOSURE:
                return new GPUImageExposureFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case VIGNETTE_WHITE:
                return new GPUImageVignetteWhiteFilter();
            case GAUSSIAN_BLUR:
            case GSBLUR:
                return new GPUImageGaussianBlurFilter();
            case BOX_BLUR:
                return new GPUImageBoxBlurFilter();
            case MOTION_BLUR:
                return new GPUImageMotionBlurFilter();
            case CHROMA_KEY:
                return new GPUImageChromaKeyFilter();
            default:
                break;
        }
        // Tested after the switch, so a type handled there is never treated as a transition, even
        // if its place in the enum falls inside the range.
        if (isTransition(type)) {
            return new GPUImageTransitionFilter(transitionBody(type));
        }
        // A group is returned even for a single pass, so callers can treat every colour look and
        // video effect the same way.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(createPass(context, type, assetFile));
        return group;
    }

    /** The types between WIPE_DOWN and LUMA change one clip into the next. */
    public static boolean isTransition(GPUFilterType type) {
        // Depends on the declaration order of GPUFilterType: moving a constant into or out of the
        // WIPE_DOWN..LUMA block changes its result. type must be non-null here.
        return type.ordinal() >= GPUFilterType.WIPE_DOWN.ordinal() && type.ordinal() <= GPUFilterType.LUMA.ordinal();
    }

    private static GPUImageFilter createPass(Context context, GPUFilterType type, String assetFile) {
        // A readable table takes priority over whatever the type would draw. If the file cannot be
        // opened or decoded, the type decides the pass instead.
        if (assetFile != null) {
            Bitmap table = loadAsset(context, assetFile);
            if (table != null) {
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                lookup.setBitmap(table);
                return lookup;
            }
        }
        // Effects that have their own filter class are checked before the shader-body tables.
        switch (type) {
            case VIDEO_SWIRL:
                return new GPUImageSwirlFilter();
            case VIDEO_SWIRL_BULGE_ANIM:
            case VIDEO_BULGE:
                return new GPUImageSwirlBulgeFilter();
            case VIDEO_BLUR:
            case BLURRY:
                return new GPUImageGaussianBlurFilter();
            default:
                break;
        }
        String effect = effectBody(type);
        if (effect != null) {
            return new GPUImageTimeEffectFilter(effect);
        }
        float[] tone = tone(type);
        if (tone != null) {
            // Locale.US keeps a dot as the decimal mark, because a comma from another locale would
            // break the GLSL. Each channel is multiplied by its gain and then shifted by its
            // offset. Next, the result is mixed away from its luminance by the saturation factor,
            // and finally clamped to 0..1. Example for GRAYSCALE: the gains are 1, the offsets 0
            // and the saturation 0, so mix(l, c, 0) returns grey l.
            return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.colorShader("",
                    String.format(Locale.US, "vec3 c = color.rgb * vec3(%f, %f, %f) + vec3(%f, %f, %f);"
                                    + " float l = dot(c, vec3(0.299, 0.587, 0.114));"
                                    + " return vec4(clamp(mix(vec3(l), c, %f), 0.0, 1.0), color.a);",
                            tone[0], tone[1], tone[2], tone[3], tone[4], tone[5], tone[6])));
        }
        // Reached only when no table, class, body or tone matched, so the image passes through as
        // it is.
        return new GPUImageFilter();
    }

    private static Bitmap loadAsset(Context context, String assetFile) {
        // With no context, no asset can be opened, so the lookup path is skipped.
        if (context == null) return null;
        try (InputStream is = context.getAssets().open(assetFile)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        }
    }

    /** Colour look as channel gains, offsets and saturation. */
    private static float[] tone(GPUFilterType type) {
        // Each array holds the red, green and blue gains, then the red, green and blue offsets,
        // then the saturation mix. A mix of 1 keeps the colour, below 1 dulls it toward grey, and
        // above 1 strengthens it.
        switch (type) {
            case TONE_YOUNG: return new float[]{1.05f, 1.05f, 1.0f, 0.02f, 0.02f, 0.0f, 1.15f};
            case TONE_WARM: return new float[]{1.1f, 1.0f, 0.88f, 0.02f, 0.0f, 0.0f, 1.05f};
            case TONE_NATURAL: return new float[]{1.0f, 1.02f, 1.0f, 0.0f, 0.0f, 0.0f, 1.1f};
            case TONE_ROMANCE: return new float[]{1.1f, 0.95f, 1.0f, 0.04f, 0.0f, 0.03f, 0.95f};
            case TONE_PURE: return new float[]{1.05f, 1.05f, 1.05f, 0.04f, 0.04f, 0.04f, 0.85f};
            case TONE_TIME: return new float[]{1.0f, 0.95f, 0.8f, 0.05f, 0.03f, 0.0f, 0.7f};
            case TONE_MORNING: return new float[]{1.05f, 1.02f, 0.95f, 0.05f, 0.04f, 0.02f, 1.0f};
            case TONE_ONCE: return new float[]{0.95f, 0.95f, 0.9f, 0.06f, 0.05f, 0.03f, 0.6f};
            case TONE_CUPCAKE: return new float[]{1.08f, 1.0f, 1.04f, 0.03f, 0.0f, 0.02f, 1.1f};
            case TONE_FROYO: return new float[]{0.95f, 1.05f, 1.05f, 0.0f, 0.02f, 0.03f, 1.05f};
            case TONE_ECLAIR: return new float[]{1.0f, 0.95f, 0.9f, 0.0f, 0.0f, 0.0f, 1.2f};
            case TONE_APPLE: return new float[]{0.95f, 1.1f, 0.9f, 0.0f, 0.02f, 0.0f, 1.1f};
            case TONE_CHERRY: return new float[]{1.15f, 0.92f, 0.95f, 0.02f, 0.0f, 0.0f, 1.1f};
            case TONE_COCONUT: return new float[]{1.0f, 1.0f, 0.95f, 0.04f, 0.04f, 0.02f, 0.9f};
            case TONE_PINK: return new float[]{1.1f, 0.95f, 1.05f, 0.05f, 0.0f, 0.04f, 1.0f};
            case TONE_YELLOW: return new float[]{1.08f, 1.05f, 0.85f, 0.02f, 0.02f, 0.0f, 1.05f};
            case TONE_HULK: return new float[]{0.9f, 1.12f, 0.9f, 0.0f, 0.02f, 0.0f, 1.1f};
            case TONE_BLUE: return new float[]{0.88f, 1.0f, 1.15f, 0.0f, 0.0f, 0.03f, 1.05f};
            case GRAYSCALE: return new float[]{1, 1, 1, 0, 0, 0, 0};
            default: return null;
        }
    }

    /** Video effect bodies over (color, uv); null for types without one. */
    private static String effectBody(GPUFilterType type) {
        switch (type) {
            case VIDEO_GRAY:
                return "float l = dot(color.rgb, vec3(0.299, 0.587, 0.114)); return vec4(vec3(l), color.a);";
            case INVERT:
            case VIDEO_INVERT:
                return "return vec4(1.0 - color.rgb, color.a);";
            case VIDEO_PIXELATION:
            case PIXELATION:
                // Snaps uv to blocks 20 texels wide and samples each block at its centre.
                return "vec2 cell = texel * 20.0; return texture2D(inputImageTexture, cell * floor(uv / cell) + cell * 0.5);";
            case VIDEO_EMBOSS:
            case EMBOSS:
                // The difference between the two diagonal neighbours is doubled and added to mid
                // grey, so flat areas come out 0.5 grey.
                return "vec4 a = texture2D(inputImageTexture, uv - texel); vec4 b = texture2D(inputImageTexture, uv + texel);"
                        + " return vec4(vec3(0.5) + (b.rgb - a.rgb) * 2.0, color.a);";
            case VIDEO_SOBEL:
            case VIDEO_SOBEL_EDGE:
            case SOBEL_EDGE_DETECTION:
                // l and m are central differences along x and along y. Their length, times 4,
                // gives the edge brightness, so flat areas come out black.
                return "float l = dot(texture2D(inputImageTexture, uv + vec2(texel.x, 0.0)).rgb - texture2D(inputImageTexture, uv - vec2(texel.x, 0.0)).rgb, vec3(0.333));"
                        + " float m = dot(texture2D(inputImageTexture, uv + vec2(0.0, texel.y)).rgb - texture2D(inputImageTexture, uv - vec2(0.0, texel.y)).rgb, vec3(0.333));"
                        + " return vec4(vec3(length(vec2(l, m)) * 4.0), color.a);";
            case VIDEO_RGB:
                // The red and blue samples are shifted in opposite directions by an offset that
                // swings between 0 and 0.02 of the width as time goes on.
                return "float o = 0.01 + 0.01 * sin(time * 6.0); return vec4(texture2D(inputImageTexture, uv + vec2(o, 0.0)).r, color.g, texture2D(inputImageTexture, uv - vec2(o, 0.0)).b, color.a);";
            case VIDEO_SCANLINES:
                // Within every four rows of the output height, the first two are darkened to 70%
                // and the next two are left unchanged.
                return "float line = mod(floor(uv.y * height), 4.0) < 2.0 ? 0.7 : 1.0; return vec4(color.rgb * line, color.a);";
            case VIDEO_RAINBOW:
                // Blends 35% of a colour cycle, driven by time and position, over the image. The
                // _HOR variant below varies the cycle only along x.
                return "vec3 r = 0.5 + 0.5 * cos(time * 2.0 + uv.xyx * 6.0 + vec3(0.0, 2.0, 4.0)); return vec4(mix(color.rgb, r, 0.35), color.a);";
            case VIDEO_RAINBOW_HOR:
                return "vec3 r = 0.5 + 0.5 * cos(time * 2.0 + uv.x * 6.0 + vec3(0.0, 2.0, 4.0)); return vec4(mix(color.rgb, r, 0.35), color.a);";
            case VIDEO_WOBBLE:
                return "return texture2D(inputImageTexture, uv + vec2(sin(uv.y * 20.0 + time * 4.0) * 0.01, 0.0));";
            case LEFT_MIRROR:
            case VIDEO_SHADER:
                // The left half is kept and reflected onto the right. The other mirrors below work
                // the same way for their own half.
                return "return texture2D(inputImageTexture, vec2(uv.x < 0.5 ? uv.x : 1.0 - uv.x, uv.y));";
            case RIGHT_MIRROR:
                return "return texture2D(inputImageTexture, vec2(uv.x > 0.5 ? uv.x : 1.0 - uv.x, uv.y));";
            case TOP_MIRROR:
                return "return texture2D(inputImageTexture, vec2(uv.x, uv.y < 0.5 ? uv.y : 1.0 - uv.y));";
            case BOTTOM_MIRROR:
                return "return texture2D(inputImageTexture, vec2(uv.x, uv.y > 0.5 ? uv.y : 1.0 - uv.y));";
            case TWO_GRID:
                // fract repeats the picture: twice down the height here, and in 2x2 and 3x3 tiles
                // for the two cases that follow.
                return "return texture2D(inputImageTexture, vec2(uv.x, fract(uv.y * 2.0)));";
            case FOUR_GRID:
                return "return texture2D(inputImageTexture, fract(uv * 2.0));";
            case NINE_GRID:
                return "return texture2D(inputImageTexture, fract(uv * 3.0));";
            case SEPIA:
                return "float l = dot(color.rgb, vec3(0.299, 0.587, 0.114)); return vec4(clamp(vec3(l) * vec3(1.07, 0.74, 0.43), 0.0, 1.0), color.a);";
            case SOLARIZE:
                return "return vec4(mix(color.rgb, 1.0 - color.rgb, step(0.5, dot(color.rgb, vec3(0.299, 0.587, 0.114)))), color.a);";
            default:
                return null;
        }
    }

    /** Transition bodies; the ones not drawn here cross-fade. */
    private static String transitionBody(GPUFilterType type) {
        // progress runs from 0 to 1. getFromColor samples the outgoing clip and getToColor the
        // incoming one.
        switch (type) {
            case WIPE_LEFT:
                return "vec4 transition(vec2 uv) { return uv.x > 1.0 - progress ? getToColor(uv) : getFromColor(uv); }";
            case WIPE_RIGHT:
                return "vec4 transition(vec2 uv) { return uv.x < progress ? getToColor(uv) : getFromColor(uv); }";
            case WIPE_UP:
                return "vec4 transition(vec2 uv) { return uv.y > 1.0 - progress ? getToColor(uv) : getFromColor(uv); }";
            case WIPE_DOWN:
                return "vec4 transition(vec2 uv) { return uv.y < progress ? getToColor(uv) : getFromColor(uv); }";
            case SLIDE_LEFT:
                return "vec4 transition(vec2 uv) { vec2 p = uv + vec2(progress, 0.0); return p.x > 1.0 ? getToColor(p - vec2(1.0, 0.0)) : getFromColor(p); }";
            case SLIDE_RIGHT:
                return "vec4 transition(vec2 uv) { vec2 p = uv - vec2(progress, 0.0); return p.x < 0.0 ? getToColor(p + vec2(1.0, 0.0)) : getFromColor(p); }";
            case SLIDE_UP:
                return "vec4 transition(vec2 uv) { vec2 p = uv + vec2(0.0, progress); return p.y > 1.0 ? getToColor(p - vec2(0.0, 1.0)) : getFromColor(p); }";
            case SLIDE_DOWN:
                return "vec4 transition(vec2 uv) { vec2 p = uv - vec2(0.0, progress); return p.y < 0.0 ? getToColor(p + vec2(0.0, 1.0)) : getFromColor(p); }";
            case CIRCLE_OPEN:
            case CIRCLE:
                // Radius is progress*0.75. At progress 1 this is 0.75, more than the corner's
                // distance of about 0.707 from the centre, so the new clip covers the whole frame.
                return "vec4 transition(vec2 uv) { return distance(uv, vec2(0.5)) < progress * 0.75 ? getToColor(uv) : getFromColor(uv); }";
            case GRADIENT_BLACK:
                // Fades to black during the first half and out of black during the second.
                // Example: at progress 0.25 the old clip is half blended into black.
                return "vec4 transition(vec2 uv) { return progress < 0.5 ? mix(getFromColor(uv), vec4(0.0, 0.0, 0.0, 1.0), progress * 2.0) : mix(vec4(0.0, 0.0, 0.0, 1.0), getToColor(uv), progress * 2.0 - 1.0); }";
            case GRADIENT_WHITE:
                return "vec4 transition(vec2 uv) { return progress < 0.5 ? mix(getFromColor(uv), vec4(1.0), progress * 2.0) : mix(vec4(1.0), getToColor(uv), progress * 2.0 - 1.0); }";
            case MOSAIC:
            case PIXE_LIZE:
                // Block size is s = 1 + 40*(0.5 - |progress - 0.5|). It grows from 1 to 21 at the
                // midpoint and falls back to 1, and below 1.5 the pixels are left unblocked.
                // Meanwhile the two clips cross-fade by progress.
                return "vec4 transition(vec2 uv) { float s = 1.0 + 40.0 * (0.5 - abs(progress - 0.5)); vec2 p = s > 1.5 ? (floor(uv * 50.0 / s) + 0.5) * s / 50.0 : uv; return mix(getFromColor(p), getToColor(p), progress); }";
            default:
                return GPUImageTransitionFilter.FADE;
        }
    }
}
