package mobi.alriro.ffplayerlib.resource;

/**
 * Background made of a colour or image drawn as a shader (repeated) over the whole area; what
 * background mementos rebuild.
 */
public class BgShaderColorImageRes extends BackgroundRes {
}
