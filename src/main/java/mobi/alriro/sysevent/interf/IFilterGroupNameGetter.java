package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** The filter group of a filtered material. */
public interface IFilterGroupNameGetter {
    String getFilterGroupName(BaseMaterial material);
}
