package mobi.alriro.ffplayerlib.resource;

/**
 * Background made by blurring the shown video frame itself, instead of an image.
 */
public class BlurBackgroundRes extends BackgroundRes {
}
