/*
 * Holds one media region inside a shape: its location relative to the shape's top-left, a
 * transform for the region, a transform for the media, blend and filter settings, and references
 * to the materials shown in it. Shape styles fill in the two transforms when they set up their
 * rects. clone and the memento carry the location, the region transform, the resource names and
 * the blend mode. The material references, mediaTransform, rotation, indices, clipRect, blendLayer
 * and visibility are kept by neither.
 */
package biz.renvania.ffplayerlibx.materials.decors.shapestyles;

import android.graphics.RectF;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.MediaRectMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 单矩形对象 主要记录 矩形位置
 */
public class MediaRect implements ObjectOriginator {

    /**
     * FrameShapeStyle.onIniMediaMatrix sets its scale to the cover-fit factor and its translation
     * to the rect centre relative to the 2000-square centre.
     */
    public Transform transform = new Transform(); //内部矩形变换

    public Transform mediaTransform = new Transform(); //media的变换

    /**
     * Starts empty. setLocation stores the caller's RectF itself, and restoreFromMemento writes
     * into that same object with set.
     */
    private RectF location = new RectF(); //内部矩形关联的区域大小 相对shape的左上角

    /**
     * Defaults to false, and nothing in this class changes it except setVisible.
     */
    private boolean visible; //是否可见

    //索引列表
    public int[] indices;

    public String blendResName;
    public String filterResName;
    public GLBlendMode blendMode;

    public BaseMaterial baseMaterial;
    public FilterMaterial material;

    public float rotation;

    // The rect's clip on the renderer's canvas (left, bottom, right, top in pixels), worked out on
    // first draw and kept until the canvas is new.
    public int[] clipRect;

    // A layer blended over the rect's content (first rect only), with its own transform.
    public BaseMaterial blendLayer;
    public Transform blendTransform = new Transform();

    // The rect inside the shape (same as getLocation).
    public RectF getRect() {
        return location;
    }

    // A rect with no location set covers the whole shape and needs no clip.
    public boolean isFullRect() {
        // Also true when the rect has zero width or height, for example after only the default
        // constructor.
        return location == null || location.isEmpty();
    }



    @Override
    public MediaRect clone(){
        MediaRect pk = new MediaRect();
        pk.location = new RectF(location);
        pk.blendResName = blendResName;
        pk.filterResName = filterResName;
        pk.blendMode = blendMode;

        float[] transMatValues = new float[9];
        float[] scaleMatValues = new float[9];
        float[] rotateMatValues = new float[9];
        transform.getTransMatValues(transMatValues);
        transform.getScaleMatValues(scaleMatValues);
        transform.getRotateMatValues(rotateMatValues);
        pk.transform.setMatValues(transMatValues, scaleMatValues, rotateMatValues);
        return pk;
    }


    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public MediaRectMeo createMemento() {
        MediaRectMeo memento = new MediaRectMeo();

        float[] transMatValues = new float[9];
        float[] scaleMatValues = new float[9];
        float[] rotateMatValues = new float[9];
        transform.getTransMatValues(transMatValues);
        transform.getScaleMatValues(scaleMatValues);
        transform.getRotateMatValues(rotateMatValues);
        memento.setTransform(transMatValues, scaleMatValues, rotateMatValues);
        if (location != null) {
            memento.setLocation(new float[]{location.left, location.top, location.right, location.bottom});
        }
        memento.setBlendResName(blendResName);
        memento.setFilterResName(filterResName);
        memento.setBlendMode(blendMode);
        return memento;
    }


    public RectF getLocation() {
        return location;
    }

    public void setLocation(RectF location) {
        this.location = location;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(!(memento instanceof MediaRectMeo)) return;
        MediaRectMeo mediaRectMeo = (MediaRectMeo) memento;
        transform.setMatValues(mediaRectMeo.getTransMatValues(), mediaRectMeo.getScaleMatValues(), mediaRectMeo.getRotateMatValues());
        float[] values = mediaRectMeo.getLocation();
        if(values != null){
            location.set(values[0], values[1], values[2], values[3]);
        }
        this.blendResName = mediaRectMeo.getBlendResName();
        this.filterResName = mediaRectMeo.getFilterResName();
        this.blendMode = mediaRectMeo.getBlendMode();
    }

}
