/*
 * Holds the chosen layout template type and its total duration, with setters that return the same
 * object for chaining.
 */
package mobi.alriro.collagequick.materials.template;

public class LayoutTemplate {


    /**
     * Grouped into plain, fade, zoom and zoom-in families, each with ordered and random variants.
     */
    public enum TemplateType{
        NONE,
        ORDER,
        RANDOM_ORDER,

        FADE,
        FADE_ORDER,
        FADE_RANDOM,

        ZOOM,
        ZOOM_ORDER,
        ZOOM_RANDOM,

        ZOOM_IN,
        ZOOM_IN_ORDER,
        ZOOM_IN_RANDOM,
    }

    /**
     * Written by the builders' endBuild from the duration they computed.
     */
    private long duration;

    /**
     * Defaults to NONE until a type is set.
     */
    private TemplateType type = TemplateType.NONE;

    public long getDuration() {
        return duration;
    }

    public TemplateType getType() {
        return type;
    }

    public LayoutTemplate setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public LayoutTemplate setType(TemplateType type) {
        this.type = type;
        return this;
    }
}
