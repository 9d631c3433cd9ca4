/*
 * Splits the project's root material group into the draw stages the renderer walks each frame. On
 * a MATERIAL_CHANGE event the children are classified by type and by their position relative to
 * the first video layer, and background materials are separated from the rest. New lists are built
 * locally and then copied into copy-on-write lists, so iterators already handed to the renderer
 * keep their snapshot. Other project events leave the layers unchanged.
 */
package biz.renvania.ffplayerlibx.view;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;

import app.material.BgMaterial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 素材层，它将素材按层级组织在一起，供渲染器按顺序绘制
 */
public class MaterialLayer implements ProjectX.ProjectObserver {


    /**
     * Index of the first VideoLayerMaterial child: 0 before any update, -1 after an update that
     * finds none.
     */
    private int trackIndex = 0;

    /**
     * Copy-on-write lists so that the iterators returned to the render thread are snapshots
     * unaffected by later rebuilds.
     */
    private List<BaseMaterial> groupMaterials;
    private List<BaseMaterial> lowerMaterials;
    private List<BaseMaterial> trackMaterials;
    private List<BaseMaterial> upperMaterials;
    /**
     * The last CoverMaterial among the children wins; null when there is none.
     */
    private BaseMaterial overlayMaterial;


    public MaterialLayer() {
        groupMaterials = new CopyOnWriteArrayList<>();
        lowerMaterials = new CopyOnWriteArrayList<>();
        trackMaterials = new CopyOnWriteArrayList<>();
        upperMaterials = new CopyOnWriteArrayList<>();
    }

    public Iterator<BaseMaterial> getGroupMaterials() {
        return groupMaterials.iterator();
    }

    public Iterator<BaseMaterial> getLowerMaterials() {
        return lowerMaterials.iterator();
    }

    public BaseMaterial getOverlayMaterial() {
        return overlayMaterial;
    }


    public Iterator<BaseMaterial> getUpperMaterials() {
        return upperMaterials.iterator();
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public Iterator<BaseMaterial> getTrackMaterials() {
        return trackMaterials.iterator();
    }

    @Override
    public void onUpdate(ProjectX project, ProjectX.ProjectEvent event) {
        // Only material changes rebuild the layers.
        if (event != ProjectX.ProjectEvent.MATERIAL_CHANGE) {
            return;
        }
        MaterialGroup materialGroup = project.getRootMaterial();
        List<BaseMaterial> groupMaterials = new ArrayList<>();
        List<BaseMaterial> lowerMaterials = new ArrayList<>();
        List<BaseMaterial> trackMaterials = new ArrayList<>();
        List<BaseMaterial> upperMaterials = new ArrayList<>();
        BaseMaterial overlayMaterial = null;

        // Only the first video layer sets the index; later ones do not move it.
        int videoLayerIndex = -1;
        for (int i = 0; i < materialGroup.getChildSize(); i++) {
            if (materialGroup.getChild(i) instanceof VideoLayerMaterial && videoLayerIndex == -1) {
                videoLayerIndex = i;
            }
        }

        this.trackIndex = videoLayerIndex;

        // Example: children A, Video1, B, Cover, Video2, C give index 1, lower A, track Video1 and
        // Video2, overlay Cover, upper B and C. With no video layer the index is -1, so every
        // other child goes to upper.
        for (int i = 0; i < materialGroup.getChildSize(); i++) {
            BaseMaterial childAt = materialGroup.getChild(i);
            if (childAt instanceof VideoLayerMaterial) {
                trackMaterials.add((VideoLayerMaterial) childAt);
            } else if (childAt instanceof CoverMaterial) {
                overlayMaterial = childAt;
            } else if (i < videoLayerIndex) {
                lowerMaterials.add(childAt);
            } else {
                upperMaterials.add(childAt);
            }
        }

        // A second pass over the group's own materials: background materials form the group stage
        // and all others are appended to upper, after the children.
        for (int i = 0; i < materialGroup.getMaterialSize(); i++) {
            BaseMaterial childAt = materialGroup.getMaterial(i);
            if (childAt instanceof BgMaterial) {
                groupMaterials.add((BgMaterial) childAt);
            } else {
                upperMaterials.add(childAt);
            }
        }

        // Each list is emptied and refilled in place, so the layer keeps the same list objects
        // across updates.
        this.groupMaterials.clear();
        this.groupMaterials.addAll(groupMaterials);

        this.lowerMaterials.clear();
        this.lowerMaterials.addAll(lowerMaterials);

        this.trackMaterials.clear();
        this.trackMaterials.addAll(trackMaterials);

        this.upperMaterials.clear();
        this.upperMaterials.addAll(upperMaterials);

        this.overlayMaterial = overlayMaterial;
    }
}
