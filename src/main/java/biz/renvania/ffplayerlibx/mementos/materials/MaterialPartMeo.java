/*
 * Each entry in either nested list is itself a full material memento with its own lists, so one
 * root memento reaches the whole saved tree. Subclasses add their type's fields and choose the
 * material class through instanceMaterialObject; the fields here are plain values with no checks.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of a material: id, shape, transform, times, media part and the mementos of its
 * children and sub-materials. Each material type has its own subclass that knows how to rebuild it.
 */
public abstract class MaterialPartMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private String materialId;
    /**
     * Both lists are created once and never replaced, so they are not null; the getters hand out
     * these live lists, and anything a caller adds or removes through them changes the memento.
     */
    private final List<MaterialPartMeo> childrenMeo = new ArrayList<>();
    private final List<MaterialPartMeo> materialMeo = new ArrayList<>();
    private MediaPartXMeo mediaPartXMeo;
    private int width;
    private int height;
    private float parentWidth;
    private float parentHeight;
    private int gravity;
    private List<Vertex3d> vertexShape;
    private List<Vertex3d> oriVertexShape;
    private float[] transMatValues;
    private float[] scaleMatValues;
    private float[] rotateMatValues;
    private boolean transformPosted;
    private long startTime;
    private long endTime;
    private boolean infiniteDuration;

    // A new, empty material of the type this memento was taken from.
    public abstract BaseMaterial instanceMaterialObject();

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public List<MaterialPartMeo> getChildrenMeo() {
        return childrenMeo;
    }

    /**
     * A null memento is skipped rather than added, so a caller can pass a child's save result
     * without checking it; duplicates are not filtered.
     */
    public void addChildren(MaterialPartMeo meo) {
        if (meo != null) childrenMeo.add(meo);
    }

    public List<MaterialPartMeo> getMaterialMeo() {
        return materialMeo;
    }

    /**
     * Same null rule as addChildren, but for the second list, which stays separate from the
     * children.
     */
    public void addMaterial(MaterialPartMeo meo) {
        if (meo != null) materialMeo.add(meo);
    }

    public MediaPartXMeo getMediaPartXMeo() {
        return mediaPartXMeo;
    }

    public void setMediaPartXMeo(MediaPartXMeo mediaPartXMeo) {
        this.mediaPartXMeo = mediaPartXMeo;
    }

    /**
     * Sets all five shape values together; there is no single setter, so changing one value means
     * passing the other four again.
     */
    public void setShape(int width, int height, float parentWidth, float parentHeight, int gravity) {
        this.width = width;
        this.height = height;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.gravity = gravity;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    public int getGravity() {
        return gravity;
    }

    public List<Vertex3d> getVertexShape() {
        return vertexShape;
    }

    /**
     * The list is kept by reference, not copied; later edits to it by the caller show up in this
     * memento.
     */
    public void setVertexShape(List<Vertex3d> vertexShape) {
        this.vertexShape = vertexShape;
    }

    public List<Vertex3d> getOriVertexShape() {
        return oriVertexShape;
    }

    public void setOriVertexShape(List<Vertex3d> oriVertexShape) {
        this.oriVertexShape = oriVertexShape;
    }

    /**
     * The three arrays are stored as given, without copying, so later writes into them change the
     * saved transform; any of them may be null.
     */
    public void setTransform(float[] trans, float[] scale, float[] rotate) {
        transMatValues = trans;
        scaleMatValues = scale;
        rotateMatValues = rotate;
    }

    public float[] getTransMatValues() {
        return transMatValues;
    }

    public float[] getScaleMatValues() {
        return scaleMatValues;
    }

    public float[] getRotateMatValues() {
        return rotateMatValues;
    }

    public boolean isTransformPosted() {
        return transformPosted;
    }

    public void setTransformPosted(boolean transformPosted) {
        this.transformPosted = transformPosted;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Stored next to the start and end times without changing them.
     */
    public boolean isInfiniteDuration() {
        return infiniteDuration;
    }

    public void setInfiniteDuration(boolean infiniteDuration) {
        this.infiniteDuration = infiniteDuration;
    }
}
