package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** Which kind of sound an audio material is. */
public interface IAudioMaterialJudger {
    boolean isEffectMusic(BaseMaterial material);

    boolean isExtraMusic(BaseMaterial material);

    boolean isVoiceover(BaseMaterial material);
}
