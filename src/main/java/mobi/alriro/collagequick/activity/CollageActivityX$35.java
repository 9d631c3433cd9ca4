/*
 * Receives results from the drawing tool and turns a finished drawing into a sticker.
 * onDrawingToSticker saves the bitmap as a PNG in the app's external files and builds an image
 * sticker from it with a neutral transform. It then places the sticker with
 * applyStickerTransformFromDrawing, so it covers the area where it was drawn. Finally it adds the
 * sticker to the project root, selects it in the player, hides the drawing UI through the handler
 * and records that drawing was used. onCloseDrawing only hides the drawing UI.
 */
package mobi.alriro.collagequick.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import biz.renvania.ffplayerlibx.graphics.utils.MatrixInfo;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import player.PlayMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import drawing.DrawingManager;
import drawing.DrawingResult;

import mobi.alriro.sysevent.FeatureEventFlags;

import factory.MaterialFactory;

import materials.StickerMaterial;

class CollageActivityX$35
        implements DrawingManager.DrawingCallback {
    final CollageActivityX collageActivity;
    final ViewGroup drawingView;

    CollageActivityX$35(CollageActivityX activity, ViewGroup viewGroup) {
        this.collageActivity = activity;
        this.drawingView = viewGroup;
    }

    // Maps the drawn crop area from the drawing view onto the player canvas (2000 units on the longer side).
    private void applyStickerTransformFromDrawing(DrawingResult drawingResult, View view, PlayMatrix playMatrix, BaseMaterial baseMaterial) {
        // Any missing input leaves the sticker at its neutral transform.
        if (drawingResult == null || drawingResult.bitmap == null || view == null || playMatrix == null || baseMaterial == null) {
            return;
        }
        Bitmap bitmap = drawingResult.bitmap;
        Rect rect = drawingResult.cropRect;
        // Without a crop rect, the whole bitmap is the crop, anchored at 0,0.
        float cropWidth = rect != null ? (float)rect.width() : (float)bitmap.getWidth();
        float cropHeight = rect != null ? (float)rect.height() : (float)drawingResult.bitmap.getHeight();
        float cropLeft = rect != null ? (float)rect.left : 0.0f;
        float cropTop = rect != null ? (float)rect.top : 0.0f;
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        // An unmeasured view (zero size) cannot be mapped, so placement is skipped.
        if (viewWidth <= 0.0f || viewHeight <= 0.0f) {
            return;
        }
        float sourceWidth = drawingResult.sourceWidth;
        // The negated test also catches NaN, falling back to the bitmap width.
        if (!(sourceWidth > 0.0f)) {
            sourceWidth = drawingResult.bitmap.getWidth();
        }
        if (!(drawingResult.sourceHeight > 0.0f)) {
            drawingResult.bitmap.getHeight();
        }
        // viewScale converts source pixels to drawing-view pixels, using the width ratio for both
        // axes. For example, a 1000 px source in a 500 px view gives 0.5, so a 200 x 100 crop at
        // (100, 50) becomes a 100 x 50 sticker centered at (100, 50).
        float viewScale = viewWidth / sourceWidth;
        float stickerWidth = cropWidth * viewScale;
        float stickerHeight = cropHeight * viewScale;
        float centerX = (cropLeft + cropWidth * 0.5f) * viewScale + 0.0f;
        float centerY = (cropTop + cropHeight * 0.5f) * viewScale + 0.0f;
        MatrixInfo matrixInfo = playMatrix.getMatrixInfo();
        float playWidth = this.collageActivity.playView.getMaterialPlayView().getWidth();
        float playHeight = this.collageActivity.playView.getMaterialPlayView().getHeight();
        RectF viewRect = new RectF(view.getLeft(), view.getTop(), view.getLeft() + viewWidth, view.getTop() + viewHeight);
        RectF playRect = new RectF(this.collageActivity.playView.getMaterialPlayView().getLeft(),
                this.collageActivity.playView.getMaterialPlayView().getTop(),
                this.collageActivity.playView.getMaterialPlayView().getLeft() + playWidth,
                this.collageActivity.playView.getMaterialPlayView().getTop() + playHeight);
        Matrix matrix = new Matrix();
        float[] scale = matrixInfo.getScale();
        float[] translate = matrixInfo.getTranslate();
        // The player rect is scaled about its own center by the play-matrix scale and then
        // translated, giving where the zoomed player content sits.
        matrix.setScale(scale[0], scale[1], playRect.centerX(), playRect.centerY());
        matrix.postTranslate(translate[0], translate[1]);
        matrix.mapRect(playRect);
        // The offsets place the drawing view relative to that transformed player rect.
        float offsetX = viewRect.left - playRect.left;
        float offsetY = viewRect.top - playRect.top;
        float scaleX = scale[0];
        // viewRect's width equals viewWidth, so this equals 1 / scale[0], which undoes the player
        // zoom. Only the X scale is used, for both axes and for the offsets.
        float viewToPlayScale = viewRect.width() / scale[0] / viewWidth;
        Matrix viewMatrix = new Matrix();
        viewMatrix.setScale(viewToPlayScale, viewToPlayScale);
        viewMatrix.postTranslate(offsetX / scaleX, offsetY / scaleX);
        float[] center = new float[]{centerX, centerY};
        viewMatrix.mapPoints(center);
        // The longer player side maps to 2000 canvas units. For example, a 1000 x 800 player gives
        // canvasScale 2.0, and the shift of (-500, -400) turns the point (500, 400) into (0, 0),
        // the canvas center.
        float canvasScale = 2000.0f / Math.max(playHeight, playWidth);
        float[] size = new float[]{stickerWidth * viewToPlayScale * canvasScale, stickerHeight * viewToPlayScale * canvasScale};
        Matrix canvasMatrix = new Matrix();
        canvasMatrix.setTranslate(-playWidth / 2.0f, -playHeight / 2.0f);
        canvasMatrix.postScale(canvasScale, canvasScale);
        canvasMatrix.mapPoints(center);
        // Only the target width sets the uniform scale, relative to the sticker shape's width.
        float stickerScale = size[0] / baseMaterial.getMainMaterial().getShapeWidth();
        baseMaterial.getTransform().setScale(stickerScale, stickerScale);
        baseMaterial.getTransform().setTranslate(center[0], center[1]);
    }

    @Override
    public void onCloseDrawing() {
        this.collageActivity.hideDrawing();
    }

    @Override
    public void onDrawingToSticker(DrawingResult drawingResult) {
        // A null result only hides the drawing UI. A result without a bitmap returns below and
        // leaves the UI open.
        if (drawingResult == null) {
            this.collageActivity.handler.post(() -> this.collageActivity.hideDrawing());
            return;
        }
        Bitmap bitmap = drawingResult.bitmap;
        if (bitmap == null) {
            return;
        }
        // A millisecond timestamp in the name gives each saved drawing its own file.
        File file = new File(this.collageActivity.getExternalFilesDir(null), "sticker_drawing_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        StickerMaterial stickerMaterial = MaterialFactory.createImageMaterial(new MediaPath(file.getAbsolutePath(), MediaPath.LocationType.SDCARD, MediaPath.MediaType.IMAGE), Long.MAX_VALUE);
        // The transform is reset so that placement starts from zero offset, no rotation and unit
        // scale.
        stickerMaterial.getTransform().setTranslate(0.0f, 0.0f);
        stickerMaterial.getTransform().setRotate(0.0f);
        stickerMaterial.getTransform().setScale(1.0f, 1.0f);
        stickerMaterial.getMainMaterial().getShape();
        this.applyStickerTransformFromDrawing(drawingResult, this.drawingView, this.collageActivity.playView.getPlayMatrix(), stickerMaterial);
        if (this.collageActivity.projectX != null) {
            this.collageActivity.projectX.getRootMaterial().addChild(stickerMaterial);
        }
        // Posting to playView runs the selection on the UI thread, after the sticker has been
        // added.
        this.collageActivity.playView.post(() -> this.collageActivity.playView.selectMaterial(stickerMaterial));
        this.collageActivity.handler.post(() -> this.collageActivity.hideDrawing());
        if (this.collageActivity.projectX != null) {
            this.collageActivity.projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_DRAWING);
        }
    }
}
