package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** Whether a filter material is one of the effects (not a plain filter). */
public interface IEffectMaterialJudger {
    boolean isEffectMaterial(BaseMaterial material);
}
