/*
 * Provides a text layer in the ffplayerlibx material tree and hands text layout and painting to a
 * TextDrawer. drawToCanvas maps the canvas onto the parent's interior space, applies this
 * material's translate, scale and rotate, and then centres the drawer's text inside its content
 * rect. updateTextStyle resizes the shape from the drawer's content rect within the parent's
 * bounds. Cloning builds a separate TextDrawer with copied style, so the two materials never share
 * one. Many deprecated setters do nothing, because the drawer holds the real style.
 */
package mobi.alriro.collagequick.materials;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import mobi.alriro.lib.instatextview.text.TextDrawer;

public class MyTextMaterial extends TextMaterial {
    /**
     * Serializes drawToCanvas calls; no other method in this class locks on it.
     */
    private final Object lockObject = new Object();

    /**
     * Cached copy of the drawer's content rect, refreshed by updateTextStyle and onClone;
     * drawToCanvas reads the drawer's rect directly instead.
     */
    private Rect contentRect;

    public MyTextMaterial(TextDrawer textDrawer) {
        this.textDrawer = textDrawer;
        contentRect = textDrawer.getContentRect();
    }

    /**
     * Used by instanceCloneMaterial; textDrawer stays unset until onClone assigns a copied drawer.
     */
    public MyTextMaterial(){

    }

    @Override
    protected void onIniMaterial() {
        // Resets the cached rect to an empty one; the base class decides when this hook runs.
        contentRect = new Rect();
    }

    /**
     * Maps parent-interior units onto canvas pixels and moves the origin to vertex 0 of the shape.
     * With no parent the canvas is left unchanged. Example: a 1080x1920 canvas with a 540x960
     * interior scales by 2, and vertex 0 at (-100, 200) gives dx = 270 - 100 = 170 and dy = 480 -
     * 200 = 280.
     */
    private void normalCanvas(Canvas canvas) {
        MaterialPart parentPart = getParent();
        if (parentPart == null) {
            return;
        }

        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();
        float materialParentWidth = parentPart.getInteriorWidth();
        float materialParentHeight = parentPart.getInteriorHeight();

        float scaleX = canvasWidth / materialParentWidth;
        float scaleY = canvasHeight / materialParentHeight;
        canvas.scale(scaleX, scaleY);

        Vertex3d vertex3d = getShape().getAVertex(0);
        if (vertex3d != null) {
            // Vertex coordinates use the parent's centre as origin with y pointing up, so x is
            // offset by half the width and y is subtracted from half the height to get canvas
            // coordinates.
            float dx = materialParentWidth / 2 + vertex3d.getX();
            float dy = materialParentHeight / 2 - vertex3d.getY();
            canvas.translate(dx, dy);
        }


    }

    @Override
    public void drawToCanvas(Canvas canvas) {
        synchronized (lockObject) {
            // The matching restoreToCount stops these transforms from leaking into later draws on
            // the same canvas.
            int index = canvas.save();

            normalCanvas(canvas);

            float[] translate = getTransform().getTranslate();
            float[] scale = getTransform().getScale();
            float rotate = getTransform().getRotate();

            // y and the rotation angle are negated because material space has y pointing up while
            // the canvas has y pointing down; scaling and rotation both pivot on the shape's
            // centre.
            canvas.translate(translate[0], -translate[1]);
            canvas.scale(scale[0], scale[1], getShapeWidth() / 2, getShapeHeight() / 2);
            canvas.rotate(-rotate, getShapeWidth() / 2, getShapeHeight() / 2);

            int w = textDrawer.getContentRect().width();
            int h = textDrawer.getContentRect().height();
            int textW = textDrawer.getTextContentRect().width();
            int textH = textDrawer.getTextContentRect().height();

            // Centres the text block in the content rect; for example w = 300 and textW = 200 give
            // x = 50, and a text block wider than the rect gives a negative offset.
            int x = (w - textW) / 2;
            int y = (h - textH) / 2;

            textDrawer.drawInCanvas(canvas, x, y);

            canvas.restoreToCount(index);
        }
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp timestamp) {
        // Passes the playback time on to the texture.
        texture.setUTimestamp(timestamp.getTimestamp());
    }

    @Override
    public void updateTextStyle() {
        // Re-reads the drawer's content rect so the shape follows any style change made on the
        // drawer. Without a parent the shape size stays the same, but notifyUpdateShape still
        // runs.
        contentRect = textDrawer.getContentRect();
        float w = contentRect.width();
        float h = contentRect.height();

        MaterialPart materialPart = getParent();

        if (materialPart != null) {
            float maxWidth = materialPart.getInteriorWidth();
            float maxHeight = materialPart.getInteriorHeight();

            // The parent's interior size is passed as the upper bound for the new shape size.
            getShape().resetShapeSize(w, h, maxWidth, maxHeight);
        }

        notifyUpdateShape();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        // onCreateMemento and onRestoreFromMemento below are empty, so the memento carries only
        // what the base class stores.
        return new TextMaterialMeo();
    }

    @Override
    public MyTextMaterial clone() {
        // Narrows the base clone's return type; a ClassCastException follows if the base returns
        // any other type.
        return (MyTextMaterial) super.clone();
    }

    @Override
    protected MaterialPart instanceCloneMaterial() {
        return new MyTextMaterial();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {

    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {

    }

    @Override
    protected void onMove(long distance) {

    }

    @Override
    public MyTextMaterial splitByTime(long timestamp) {
        return (MyTextMaterial) super.splitByTime(timestamp);
    }

    @Override
    protected void onClone(MaterialPart newMaterialPart) {
        // Returns early, leaving only what the base copied, when the target is not a
        // MyTextMaterial or this material has no drawer. Otherwise it rebuilds a drawer from the
        // context and text and copies style one property at a time, so a drawer property missing
        // from this list is lost on clone.
        super.onClone(newMaterialPart);
        if (!(newMaterialPart instanceof MyTextMaterial)) {
            return;
        }

        if (textDrawer == null) {
            return;
        }

        MyTextMaterial myTextMaterial = (MyTextMaterial) newMaterialPart;

        TextDrawer clone = new TextDrawer(textDrawer.getContext(), textDrawer.getTextString());
        clone.setTextAlign(textDrawer.getTextAlign());
        clone.setPaintShadowLayer(textDrawer.getPaintShadowLayer());
        clone.setUnderlinesStyle(textDrawer.getUnderlinesStyle());
        clone.setColor(textDrawer.getTextColor());
        clone.setTextSize(textDrawer.getTextSize());
        clone.setTextAlpha(textDrawer.getTextAlpha());
        clone.setBgAlpha(textDrawer.getBgAlpha());
        clone.setShowSideTraces(textDrawer.isShowSideTraces());
        clone.setLineSpaceOffset(textDrawer.getLineSpaceOffset());
        clone.setTextSpaceOffset(textDrawer.getTextSpaceOffset());
        clone.setBorder(textDrawer.getBorderWidth(), textDrawer.getBorderColor());
        clone.setSideTracesColorIndex(textDrawer.getSideTracesColorIndex());
        clone.setPaintColorIndex(textDrawer.getPaintColorIndex());
        clone.setBgColorIndex(textDrawer.getBgColorIndex());
        clone.setLeftDot(textDrawer.isLeftDot());
        clone.setTextCombinationIndex(textDrawer.getTextCombinationIndex());
        clone.setTypeface(textDrawer.getTypeface());
        clone.setSideTracesColor(textDrawer.getSideTracesColor());
        clone.setSideTracesColorIndex(textDrawer.getSideTracesColorIndex());
        // Runs after every setter and before the clone's content rect is read for caching.
        clone.updateData();

        myTextMaterial.setTextDrawer(clone);
        myTextMaterial.contentRect = clone.getContentRect();

    }

    @Override
    public int getBorderAlpha() {
        return borderAlpha;
    }

    @Deprecated
    @Override
    public int getTextAlpha() {
        return textAlpha;
    }

    @Deprecated
    @Override
    public int getBgAlpha() {
        return bgAlpha;
    }

    @Override
    public int getBgRound() {
        return bgRound;
    }

    @Override
    protected void onSetStartTime(long timestamp) {
        super.onSetStartTime(timestamp);
    }

    @Override
    protected void onSetEndTime(long timestamp) {
        super.onSetEndTime(timestamp);
    }

    @Override
    public void setTextAlign(TextDrawer.TEXTALIGN align) {
        // Forwards to the drawer and does nothing without one. The shape is not resized here; call
        // updateTextStyle afterwards.
        if (textDrawer != null) {
            textDrawer.setTextAlign(align);
        }
    }

    @Override
    public void setTextSize(float textSize) {
        if (textDrawer != null) {
            textDrawer.setTextSize(textSize);
        }
    }

    @Override
    public void adjustTextSize(float textSize) {
        // Behaves exactly like setTextSize.
        if (textDrawer != null) {
            textDrawer.setTextSize(textSize);
        }
    }

    /**
     * These deprecated setters have empty bodies, so calling them changes nothing; set style
     * through the TextDrawer.
     */
    @Deprecated
    @Override
    public void setTextColor(int textColor) {

    }

    @Deprecated
    @Override
    public void setTextAlpha(int alpha) {

    }

    @Deprecated
    @Override
    public void setShadowColor(int shadowColor) {

    }

    @Deprecated
    @Override
    public void setHorTextGravity(int textGravity) {

    }

    @Deprecated
    @Override
    public void setVerTextGravity(int textGravity) {

    }

    @Deprecated
    @Override
    public int getContentHeight() {
        return 0;
    }

    @Deprecated
    @Override
    public void setShowAnimDefaultState(boolean changChannel) {

    }

    @Deprecated
    @Override
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {

    }

    @Deprecated
    @Override
    public void setStickerSize(float width, float height) {

    }

    @Deprecated
    @Override
    public void setRadiusShadow(float radiusShadow) {

    }

    @Deprecated
    @Override
    public void setTextBackgroundFilling(boolean fill) {

    }

    @Deprecated
    @Override
    public void changeTextContext(CharSequence charSequence) {

    }

    @Deprecated
    @Override
    public void setBorderColor(int borderColor) {
        // The deprecated border setters still store values that the border getters return, but
        // drawToCanvas reads none of them.
        this.borderColor = borderColor;
    }

    @Deprecated
    @Override
    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    @Deprecated
    @Override
    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    @Override
    public void setBgRound(int bgRound) {
        this.bgRound = bgRound;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Deprecated
    @Override
    public void setMirror(boolean mirror) {

    }

    @Deprecated
    @Override
    public void setFlip(boolean flip) {

    }

    @Deprecated
    @Override
    public void setLineSpaceOffset(int lineSpaceOffset) {

    }

    @Deprecated
    @Override
    public void setTextSpaceOffset(int textSpaceOffset) {

    }

    @Override
    public Canvas2dTexture getGLTexture() {
        return texture;
    }

    @Override
    public float getTextSize() {
        // Unlike getLineSpaceOffset, this dereferences textDrawer without a check, so a drawer
        // must be set first; the same holds for getTextAlign and getTextSpaceOffset.
        return textDrawer.getTextSize();
    }

    @Override
    public TextDrawer.TEXTALIGN getTextAlign() {
        return textDrawer.getTextAlign();
    }

    @Deprecated
    @Override
    public int getTextColor() {
        return textColor;
    }

    @Deprecated
    @Override
    public int getBgColor() {
        return bgColor;
    }

    @Deprecated
    @Override
    public int getBorderColor() {
        return borderColor;
    }

    @Deprecated
    @Override
    public boolean isUseBorder() {
        return isUseBorder;
    }

    @Deprecated
    @Override
    public int getVerTextGravity() {
        // Both gravity getters always return -1, matching their no-op setters.
        return -1;
    }

    @Deprecated
    @Override
    public int getHorTextGravity() {
        return -1;
    }

    @Override
    public int getLineSpaceOffset() {
        // Returns 1 when no drawer is set.
        if(textDrawer==null){
            return 1;
        }
        return textDrawer.getLineSpaceOffset();
    }

    @Override
    public int getTextSpaceOffset() {
        return textDrawer.getTextSpaceOffset();
    }

    @Deprecated
    @Override
    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    @Deprecated
    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Deprecated
    @Override
    public float getRadiusShadow() {
        return radiusShadow;
    }

    @Deprecated
    @Override
    public CharSequence getCharSequence() {
        // The text lives in the drawer, so this always returns null.
        return null;
    }

    @Deprecated
    @Override
    public boolean isTextBackgroundFilling() {
        return false;
    }

    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    @Override
    public void setTextDrawer(TextDrawer textDrawer) {
        // Replaces the drawer without refreshing contentRect or the shape; call updateTextStyle
        // afterwards to resize.
        this.textDrawer = textDrawer;
    }

    @Deprecated
    @Override
    public void setTypeface(Typeface typeface) {

    }

    @Deprecated
    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public boolean isMirror() {
        // isMirror and isFlip always return false, matching the no-op setMirror and setFlip.
        return false;
    }

    @Override
    public boolean isFlip() {
        return false;
    }

    @Deprecated
    @Override
    public void setAlpha(float alpha) {
        // Stores alpha into the inherited field.
        this.alpha = alpha;
    }


}
