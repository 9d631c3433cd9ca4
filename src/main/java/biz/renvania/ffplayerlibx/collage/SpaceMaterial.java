/*
 * One cell of an image collage, held as a material group. Layout queries and edge moves are
 * forwarded to its SpaceStyle. Each child's transform is fitted to the cell's interior, and the
 * time that children see is shifted by delayUpdateTime through reusable DelayedSyncTime wrappers,
 * one pair for play-time updates and one pair for visitor passes. It also holds an optional
 * SpaceDrawDecorate and an alpha animation, and it clones, saves and restores the style,
 * decoration, name and delay. When a name is set, equality is decided by that name.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.RectF;

import biz.renvania.ffplayerlibx.DelayedSyncTime;
import biz.renvania.ffplayerlibx.DrawTimestamp;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceDrawDecorateMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceMaterialMeo;
import biz.renvania.ffplayerlibx.view.ViewMaterialRenderer;

import mobi.alriro.lib.collage.core.LayoutBase;

import mobi.alriro.lib.collage.ImageExtras;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;

public class SpaceMaterial extends MaterialGroup implements LayoutBase, AnimateSupport {

    /**
     * 拼图空格样式
     */
    private SpaceStyle spaceStyle;

    /**
     * 装饰画绘图
     */
    private SpaceDrawDecorate decorate;

    /**
     * 延时视频时间
     */
    private long delayUpdateTime;

    /**
     * 透明度动画
     */
    private AlphaAnimated alphaAnimated;

    /**
     * 空格名称
     */
    private String spaceName;

    /**
     * 复用同一个时间对象，延时视频时间
     */
    private DrawTimestamp videoPlayTime;
    /**
     * Used for visitor passes and kept apart from videoPlayTime, so acceptAction and
     * updatePlayTime each set their own delayed timestamp without overwriting the other's.
     */
    private DrawTimestamp videoActorTime;

    /**
     * 复用同一个时间对象，延时声音时间
     */
    private DrawTimestamp audioPlayTime;
    private DrawTimestamp audioActorTime;

    /**
     * Only stored and returned in this class.
     */
    private ImageExtras imageExtras;

    /**
     * The default shape is a 1000x1000 square. Each time wrapper maps incoming times through the
     * video or audio convert method.
     */
    @Override
    protected void onIniMaterial() {
        setShape(new GravityRectShape(new RectF(0, 0, 1000, 1000)));
        alphaAnimated = new AlphaAnimated();
        videoPlayTime = new DelayedSyncTime(this::convertDelayVideoTime);
        audioPlayTime = new DelayedSyncTime(this::convertDelayAudioTime);
        videoActorTime = new DelayedSyncTime(this::convertDelayVideoTime);
        audioActorTime = new DelayedSyncTime(this::convertDelayAudioTime);
    }

    /**
     * A null visit time skips the whole pass, children included. FRAME-synced visits get the video
     * mapping and all other visits the audio mapping. The visitor's time is swapped for the
     * delayed one while the group and its children are visited.
     */
    @Override
    public void acceptAction(MaterialVisitor2 materialVisitor) {
        PlayTime visitTime = materialVisitor.getVisitTime();
        if (visitTime == null) {
            return;
        }
        DrawTimestamp actorTime;
        if (visitTime.getSyncType() == PlayTime.SyncType.FRAME) {
            actorTime = videoActorTime;
        } else {
            actorTime = audioActorTime;
        }
        actorTime.setSyncTimestamp(visitTime);
        materialVisitor.setVisitTime(actorTime);
        super.acceptAction(materialVisitor);
        // Puts the original time back, so materials visited after this space see the undelayed
        // time.
        materialVisitor.setVisitTime(visitTime);
    }

    /**
     * All four add and change methods forward to spaceStyle, which must already be set.
     */
    @Override
    public void addBottomLayout(LayoutBase controlLayout) {
        spaceStyle.addBottomLayout(controlLayout);
    }

    @Override
    public void addLeftLayout(LayoutBase controlLayout) {
        spaceStyle.addLeftLayout(controlLayout);
    }

    @Override
    public void addRightLayout(LayoutBase controlLayout) {
        spaceStyle.addRightLayout(controlLayout);
    }

    @Override
    public void addTopLayout(LayoutBase controlLayout) {
        spaceStyle.addTopLayout(controlLayout);
    }

    /**
     * 自动充满空间
     */
    public void autoFillSpace() {
        // For each child that has both a media part and a transform, resets the rotation to the
        // media's own rotation (0 when it isn't decoded media), the scale to 1 and the translation
        // to 0. All children are then refitted, including those that were not reset.
        BaseMaterial baseMaterial;
        MediaPart mediaPart;
        for (int i = 0; i < getChildSize(); i++) {
            baseMaterial = getChild(i);
            mediaPart = baseMaterial.getMediaPart();
            if (mediaPart != null && baseMaterial.getTransform() != null) {
                MediaData mediaData = mediaPart.getMediaData();
                float rotation = 0f;
                if (mediaData instanceof DecodedMedia) {
                    rotation = ((DecodedMedia) mediaData).getRotation();
                }
                baseMaterial.getTransform().setRotate(rotation)
                        .setScale(1.0f, 1.0f)
                        .setTranslate(0, 0);
            }
        }
        autoSizeChildMaterial();
    }

    /**
     * Fits each child by comparing aspect ratios. Example: for a 1000x500 interior and a 2000x800
     * child, the height branch gives 500/800=0.625 and the width branch gives 1000/2000=0.5.
     * Children with no transform, a fixed-size transform or no shape are left alone.
     */
    protected void autoSizeChildMaterial() {
        float spaceWidth = getInteriorWidth();
        float spaceHeight = getInteriorHeight();
        float space_ratio = getShape().getRatio();
        for (int i = 0; i < getChildSize(); i++) {
            BaseMaterial childMaterial = getChild(i);
            Transform transform = childMaterial.getTransform();
            if (transform == null) {
                continue;
            }

            if (transform.isFixedSize()) {
                continue;
            }

            VertexShape vertexShape = childMaterial.getShape();
            if (vertexShape == null) {
                continue;
            }

            float width = vertexShape.getWidth();
            float height = vertexShape.getHeight();
            float rotate = Math.abs(transform.getRotate());
            float w_s_ratio = vertexShape.getRatio();
            float s_ratio = space_ratio;
            float s_width = spaceWidth;
            float s_height = spaceHeight;
            // A quarter turn swaps the space's width and height and inverts its ratio. Only an
            // absolute rotation of exactly 90 or 270 takes this path.
            if (rotate == 90f || rotate == 270f) {
                s_ratio = 1 / s_ratio;
                s_width = spaceHeight;
                s_height = spaceWidth;
            }
            if (w_s_ratio > s_ratio) {
                float scale = s_height / height;
                // Both branches use a single scale for the two axes, so the child's aspect is
                // kept; the y factor is negated.
                transform.setScale(scale, -scale);
            } else {
                float scale = s_width / width;
                transform.setScale(scale, -scale);
            }
        }
    }

    public float centreDistance(LayoutBase controlLayout) {
        return spaceStyle.centreDistance(controlLayout);
    }

    @Override
    public void changeBottomMobile(float proportion) {
        spaceStyle.changeBottomMobile(proportion);
    }

    @Override
    public void changeLeftMobile(float proportion) {
        spaceStyle.changeLeftMobile(proportion);
    }

    @Override
    public void changeRightMobile(float proportion) {
        spaceStyle.changeRightMobile(proportion);
    }

    @Override
    public void changeTopMobile(float proportion) {
        spaceStyle.changeTopMobile(proportion);
    }

    public boolean contains(float x, float y) {
        return spaceStyle.contains(x, y);
    }

    /**
     * Negative times pass through unchanged. Example with start 1000 and delay 500: time 1200 is
     * still inside the delay, so it maps to 900, 100 before the start; time 1600 maps to 1100.
     */
    protected long convertDelayAudioTime(long time) {
        if (time < 0) {
            return time;
        }
        if (time < getStartTime() + delayUpdateTime) {
            return getStartTime() - 100L;
        }
        return time - delayUpdateTime;
    }

    /**
     * Same as the audio mapping, except that times inside the delay clamp to the start itself.
     * Example with start 1000 and delay 500: 1200 maps to 1000, holding the first frame, and 1700
     * maps to 1200.
     */
    protected long convertDelayVideoTime(long time) {
        if (time < 0) {
            return time;
        }
        if (time < getStartTime() + delayUpdateTime) {
            return getStartTime();
        }
        return time - delayUpdateTime;
    }

    /**
     * 等号
     * 使用空间名进行比较
     *
     * @param obj Object
     * @return true 名相等
     */
    @Override
    public boolean equals(Object obj) {
        // Two distinct SpaceMaterial objects with the same name compare equal. Against an unnamed
        // SpaceMaterial the result is false, because the other object's getName returns null.
        if (spaceName == null) {
            return super.equals(obj);
        }
        if (obj instanceof SpaceMaterial) {
            return spaceName.equals(((LayoutBase) obj).getName());
        }
        return super.equals(obj);
    }

    /**
     * Evaluates the alpha animation from a full base alpha of 1.0.
     */
    public float getAnimatedAlpha() {
        return alphaAnimated.getAnimatedAlpha(1.0f);
    }

    @Override
    public AlphaAnimated getAnimated() {
        return alphaAnimated;
    }

    public Canvas2dTexture getClipTexture() {
        return spaceStyle.getClipTexture();
    }

    public SpaceDrawDecorate getDecorate() {
        return decorate;
    }

    public long getDelayUpdateTime() {
        return delayUpdateTime;
    }

    public void setImageExtras(ImageExtras imageExtras) {
        this.imageExtras = imageExtras;
    }

    public ImageExtras getImageExtras() {
        return imageExtras;
    }

    @Override
    public void getLocationRect(RectF rectF) {
        spaceStyle.getLocationRect(rectF);
    }

    @Override
    public String getName() {
        return spaceName;
    }

    public SpaceStyle getSpaceStyle() {
        return spaceStyle;
    }

    /**
     * Returns an empty instance that onClone then fills in.
     */
    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new SpaceMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new SpaceMaterialMeo();
    }

    public boolean isClipSpace() {
        return spaceStyle.isClipSpace();
    }

    /**
     * For a ViewMaterialRenderer, only the space at child index 0 of a LayoutMaterial marks that
     * layout as space-drawing. Every visitor then receives onSpaceMaterial.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        if (visitor instanceof ViewMaterialRenderer) {
            BaseMaterial parent = getParent();
            if (parent instanceof LayoutMaterial) {
                LayoutMaterial layoutMaterial = (LayoutMaterial) parent;
                int index = parent.getIndexOfChild(this);
                if (index == 0) {
                    layoutMaterial.setSpaceDrawing(true);
                }
            }
        }

        visitor.onSpaceMaterial(this);
    }

    /**
     * A change in the number of children triggers a refit of all of them.
     */
    @Override
    protected void onChangedChildCount() {
        super.onChangedChildCount();
        autoSizeChildMaterial();
    }

    /**
     * The style and decoration are cloned and attached through the setters, which bind them to the
     * clone, and setDecorate also pushes a frame for the copy.
     */
    @Override
    protected void onClone(BaseMaterial baseClone) {
        super.onClone(baseClone);
        if (!(baseClone instanceof SpaceMaterial)) {
            return;
        }
        SpaceMaterial spaceMaterialClone = (SpaceMaterial) baseClone;
        if (spaceStyle != null) {
            spaceMaterialClone.setSpaceStyle(spaceStyle.clone());
        }
        if (decorate != null) {
            spaceMaterialClone.setDecorate(decorate.clone());
        }
        spaceMaterialClone.spaceName = spaceName;
        spaceMaterialClone.delayUpdateTime = delayUpdateTime;
    }

    /**
     * A null style or decoration leaves the matching memento field unset.
     */
    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof SpaceMaterialMeo)) {
            return;
        }
        SpaceMaterialMeo spaceMaterialMeo = (SpaceMaterialMeo) materialPartMeo;
        if (spaceStyle != null) {
            spaceMaterialMeo.setSpaceStyleMeo(spaceStyle.createMemento());
        }
        spaceMaterialMeo.setSpaceName(spaceName);
        spaceMaterialMeo.setDelayUpdateTime(delayUpdateTime);
        if (decorate != null) {
            spaceMaterialMeo.setSpaceDrawDecorateMeo(decorate.createMemento());
        }
    }

    /**
     * The style is instantiated from its memento, bound to this space and only then restored. The
     * decoration follows the same order, but unlike setDecorate no pushFrame is called, so its
     * scaled shape stays unset until a frame is pushed.
     */
    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof SpaceMaterialMeo)) {
            return;
        }
        SpaceMaterialMeo spaceMaterialMeo = (SpaceMaterialMeo) materialPartMeo;
        BaseSpaceStyleMeo spaceStyleMeo = spaceMaterialMeo.getSpaceStyleMeo();
        if (spaceStyleMeo != null) {
            spaceStyle = spaceStyleMeo.instanceSpaceStyle();
            spaceStyle.setSpaceMaterial(this);
            spaceStyle.restoreFromMemento(spaceStyleMeo);
        }
        spaceName = spaceMaterialMeo.getSpaceName();
        delayUpdateTime = spaceMaterialMeo.getDelayUpdateTime();
        SpaceDrawDecorateMeo spaceDrawDecorateMeo = spaceMaterialMeo.getSpaceDrawDecorateMeo();
        if (spaceDrawDecorateMeo != null) {
            decorate = spaceDrawDecorateMeo.instanceSpaceDrawDecorate();
            decorate.setSpaceMaterial(this);
            decorate.restoreFromMemento(spaceDrawDecorateMeo);
        }

    }

    /**
     * Left empty, so no time work happens at this level beyond what updatePlayTime passes to the
     * group.
     */
    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
    }

    /**
     * Moves the rotation and scale pivots to the new shape's centre, then refits the children to
     * the new size.
     */
    @Override
    protected void onUpdateShape() {
        super.onUpdateShape();

        Vertex3d center = getShape().getCenter();
        getTransform().setRotateCentPoint(center.getX(), center.getY())
                .setScaleCentPoint(center.getX(), center.getY());
        autoSizeChildMaterial();
    }

    /**
     * Binding and pushing a frame right away gives the decoration its scaled shape and a texture
     * update request. Passing null just clears the decoration.
     */
    public void setDecorate(SpaceDrawDecorate decorate) {
        this.decorate = decorate;
        if (decorate != null) {
            decorate.setSpaceMaterial(this);
            decorate.pushFrame();
        }
    }

    /**
     * Read by both convert methods the next time a timestamp is mapped.
     */
    public void setDelayUpdateTime(long durationUs) {
        this.delayUpdateTime = durationUs;
    }

    @Override
    public void setLocationRect(RectF rectF) {
        spaceStyle.setLocationRect(rectF);
    }

    public void setName(String name) {
        this.spaceName = name;
    }

    /**
     * Rebinds the style to this space after the parent changes. When the style has no layout
     * material, it recomputes the material shape itself.
     */
    @Override
    protected void setParent(BaseMaterial parent) {
        super.setParent(parent);
        if (spaceStyle != null) {
            LayoutMaterial layoutMaterial = spaceStyle.getLayoutMaterial();
            spaceStyle.setSpaceMaterial(this);
            if (layoutMaterial == null) {
                spaceStyle.updateMaterialShape();
            }
        }
    }

    /**
     * The style is dereferenced here, so null is not accepted.
     */
    public void setSpaceStyle(SpaceStyle spaceStyle) {
        this.spaceStyle = spaceStyle;
        spaceStyle.setSpaceMaterial(this);
    }

    /**
     * Timestamps outside this material's range are ignored. In-range times are replaced by the
     * delayed video or audio wrapper before the group update, so children receive the shifted
     * time.
     */
    @Override
    public void updatePlayTime(PlayTime playTime) {
        if (!contains(playTime.getTimestamp())) {
            return;
        }
        DrawTimestamp playTimestamp;
        if (playTime.getSyncType() == PlayTime.SyncType.FRAME) {
            playTimestamp = videoPlayTime;
        } else {
            playTimestamp = audioPlayTime;
        }
        playTimestamp.setSyncTimestamp(playTime);
        super.updatePlayTime(playTimestamp);
    }
}
