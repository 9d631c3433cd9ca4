package biz.renvania.ffplayerlibx.animate;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;

/**
 * Passes a visit on to the animations a material holds: screening picks them among the
 * material's materials, acceptAction then visits each of them (with the visitor's current time).
 */
public class AnimateActorTransmit {

    private final List<BaseMaterial> animations = new ArrayList<>();

    public void screening(BaseMaterial material) {
        animations.clear();
        for (int i = 0; i < material.getMaterialSize(); i++) {
            BaseMaterial m = material.getMaterial(i);
            if (m instanceof AnimateMaterial) {
                animations.add(m);
            }
        }
    }

    public void acceptAction(MaterialVisitor2 visitor) {
        for (BaseMaterial m : animations) {
            m.acceptAction(visitor);
        }
    }
}
