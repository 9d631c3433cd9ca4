package mobi.alriro.sysevent.interf;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/** The background group a background material comes from. */
public interface IBgGroupNameGetter {
    String getBgGroupName(BaseMaterial material);
}
