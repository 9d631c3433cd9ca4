/*
 * Caches an ordering of materials produced by a subclass: updateSequence replaces the list with
 * onUpdateSequence's result, and getMaterials returns that cached list itself, which stays empty
 * until the first update.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材的排列模式
 *
 */
public abstract class MaterialSequence {

  private List<BaseMaterial> materials = new ArrayList<>();

  public void updateSequence() {
    materials.clear();
    materials.addAll(this.onUpdateSequence());
  }

  public List<BaseMaterial> getMaterials() {
    return materials;
  }

  /**
   * 生成排列模式
   */
  public abstract List<BaseMaterial> onUpdateSequence();
}
