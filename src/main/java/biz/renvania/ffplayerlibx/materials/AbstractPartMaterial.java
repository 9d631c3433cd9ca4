package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;

/**
 * Title 抽象的素材部分
 */
public abstract class AbstractPartMaterial extends MaterialGroup {


}
