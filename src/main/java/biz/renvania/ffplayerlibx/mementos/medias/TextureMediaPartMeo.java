package biz.renvania.ffplayerlibx.mementos.medias;

/**
 * Saved state of a texture (picture/video) media part; its path and ranges are the base memento's.
 */
public class TextureMediaPartMeo extends MediaPartXMeo {
    private static final long serialVersionUID = 1L;
}
