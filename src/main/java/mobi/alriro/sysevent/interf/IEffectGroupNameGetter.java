package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** The effect group a blend, frame or filter effect comes from. */
public interface IEffectGroupNameGetter {
    String getBlendEffectGroupName(BaseMaterial material);

    String getFrameEffectGroupName(BaseMaterial material);

    String getFilterEffectGroupName(BaseMaterial material);
}
