package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** Tells which kind of picture-in-picture a material is, for the usage statistics. */
public interface IPIPMaterialJudger {
    boolean isMixerMaterial(BaseMaterial material);

    boolean isSupportMaterial(BaseMaterial material);

    /** The sticker's name, or null when the material is no sticker. */
    String getStickerName(BaseMaterial material);
}
