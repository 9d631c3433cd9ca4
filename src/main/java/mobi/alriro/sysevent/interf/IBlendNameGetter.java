package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** The blend mode's name of a material. */
public interface IBlendNameGetter {
    String getBlendName(BaseMaterial material);
}
