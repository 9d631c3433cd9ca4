package biz.renvania.ffplayerlibx.mementos.medias;

/**
 * Saved state of a decorated media part (loop, still end): the memento of the part it wraps.
 */
public class MediaPartXDecorMeo extends MediaPartXMeo {
    private static final long serialVersionUID = 1L;

    private MediaPartXMeo contentMeo;

    public MediaPartXMeo getContentMeo() {
        return contentMeo;
    }

    public void setContentMeo(MediaPartXMeo contentMeo) {
        this.contentMeo = contentMeo;
    }
}
