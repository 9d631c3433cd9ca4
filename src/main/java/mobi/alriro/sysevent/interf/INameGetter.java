package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** The display name of a material. */
public interface INameGetter {
    String getName(BaseMaterial material);
}
