package mobi.alriro.ffplayerlib.mementos;

/**
 * The move given to a video or picture in a slideshow: none, a slow zoom, or a slow zoom out
 * (videoanims.OutMinAnimBuilder). Saved with the material in drafts.
 */
public enum VideoAnimBuilderType {
    NONE, ZOOM_MIN, OUT_MIN
}
