/*
 * Static lookups over the material tree. They find the first keyframe layer among a material's
 * attached materials, whether that layer holds keyframes, whether the project root has an audio
 * child, and the animation materials attached to a part's main material. The three synchronized
 * methods share the class lock.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材工具
 *
 */
public class MaterialUtils {

  /**
   * 获取关键帧图层
   */
  public static synchronized KeyframeLayerMaterial getKeyframeLayer(BaseMaterial materialPart) {
    if (materialPart == null) {
      return null;
    }
    KeyframeLayerMaterial keyframeLayerMaterial = null;
    // Searches getMaterial, not the child list, and stops at the first keyframe layer found.
    for (int i = 0; i < materialPart.getMaterialSize(); i++) {
      BaseMaterial part = materialPart.getMaterial(i);
      if (part instanceof KeyframeLayerMaterial) {
        keyframeLayerMaterial = (KeyframeLayerMaterial) part;
        break;
      }
    }

    return keyframeLayerMaterial;
  }

  /**
   * 是否包含关键帧数据
   */
  public static synchronized boolean isCompriseKeyframe(BaseMaterial materialPart) {
    KeyframeLayerMaterial keyframeLayerMaterial = getKeyframeLayer(materialPart);
    // A layer with no children counts as having no keyframes.
    if (keyframeLayerMaterial != null) {
      return keyframeLayerMaterial.getChildSize() > 0;
    }
    return false;
  }

  /**
   * ProjectX 中是否有音频文件
   */
  public static synchronized boolean hasAudioMaterial(ProjectX projectX) {
    boolean isCompriseAudio = false;
    RootMaterial root = projectX.getRootMaterial();
    // Only direct children of the root are checked, so audio nested deeper is not found.
    for (int i = 0; i < root.getChildSize(); i++) {
      if (root.getChild(i) instanceof AudioMaterial) {
        isCompriseAudio = true;
        break;
      }
    }

    return isCompriseAudio;
  }

  /**
   * 获取动画贴纸
   */
  public static List<AnimateMaterial> getAnimMaterial(BaseMaterial materialPart) {
    List<AnimateMaterial> animateMaterials = new ArrayList<>();
    // Resolves to the main material first, so any part of the same material gives the same list;
    // the part must be non-null.
    BaseMaterial mainPart = materialPart.getMainMaterial();
    for (int i = 0; i < mainPart.getMaterialSize(); i++) {
      BaseMaterial part = mainPart.getMaterial(i);
      if (part instanceof AnimateMaterial) {
        animateMaterials.add((AnimateMaterial) part);
      }
    }
    return animateMaterials;
  }

}
