package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** The name of a support material. */
public interface ISupportNameGetter {
    String getSupportName(BaseMaterial material);
}
