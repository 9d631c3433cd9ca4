package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import mobi.alriro.sysevent.MixerType;

/** What a mixer (picture-in-picture) material shows. */
public interface IMixerTypeGetter {
    MixerType getMixerType(BaseMaterial material);
}
