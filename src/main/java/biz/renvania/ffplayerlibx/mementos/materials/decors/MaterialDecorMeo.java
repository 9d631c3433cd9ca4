package biz.renvania.ffplayerlibx.mementos.materials.decors;

import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * Memento of a decor: its own state plus the memento of the material it decorates.
 */
public abstract class MaterialDecorMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    private MaterialPartMeo contentMeo;

    public MaterialPartMeo getContentMeo() {
        return contentMeo;
    }

    public void setContentMeo(MaterialPartMeo contentMeo) {
        this.contentMeo = contentMeo;
    }
}
