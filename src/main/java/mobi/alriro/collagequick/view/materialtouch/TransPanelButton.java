/*
 * A corner button drawn on a TransformPanel. config sets its image, corner, size and padding, and
 * reads the selected material's media rotation. updateTransform places the centre at a corner of
 * the panel's screen shape, pushed out by the padding and rotated with the shape. It then rebuilds
 * a square draw rect and an enlarged touch rect. draw and testTouch use those rects and do nothing
 * while the button is hidden, so updateTransform must run after config and whenever the shape
 * moves.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import mobi.alriro.ffplayerlib.player.AppContext;

import util.DensityUtils;

import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;

import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;

public class TransPanelButton {

    public enum ButtonPosition {
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM,
        CUSTOM
    }

    private float[] buttonCent; // 按钮中心点
    private Rect buttonRect; // 按钮矩形

    private Drawable drawable; // 按钮图片
    private Rect buttonTouchRect; // 按钮响应触点矩形

    private int buttonSize; // 按钮大小
    private TransformPanel panel; // 面板
    private float panelXPadding; // 面板内边距
    private float panelYPadding; // 面板内边距
    /**
     * Margin in pixels added on every side of buttonRect for hit testing; it defaults to 10dp.
     */
    private int touchOffset; // 控制响应面积的头大小
    private float rotate; // 按钮旋转角度  与素材旋转角度保持一致
    private ButtonPosition position = ButtonPosition.LEFT_TOP;

    /**
     * Rotation of the selected material's decoded media, left at 0 otherwise. updateTransform
     * subtracts it from the shape's rotation and swaps the padded half-extents at 90 and 270.
     */
    private float mediaRotate;

    private boolean isVisible =true;


    public TransPanelButton(TransformPanel transformPanel) {
        panel = transformPanel;
        buttonCent = new float[2];
        buttonRect = new Rect();
        buttonTouchRect = new Rect();
        touchOffset = DensityUtils.dp(AppContext.instance, 10f);
    }

    public void config(Drawable b, ButtonPosition buttonPosition, int size, float padding) {
        config(b, buttonPosition, size, padding, padding);
    }

    public void config(Drawable b, ButtonPosition buttonPosition, int size, float xPadding, float yPadding) {
        position = buttonPosition;
        drawable = b;
        buttonSize = size;
        panelXPadding = xPadding;
        panelYPadding = yPadding;

        // The media rotation is read only here, so later changes apply only after config is called
        // again.
        MediaPart mediaPart = panel.getSelectMaterial().getMediaPart();
        if (mediaPart != null) {
            MediaData mediaPartMedia = mediaPart.getMediaData();
            if (mediaPartMedia instanceof DecodedMedia) {
                mediaRotate = ((DecodedMedia) mediaPartMedia).getRotation();
            }
        }
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void draw(Canvas canvas, int alpha) {
        if (!isVisible) {
            return;
        }
        drawable.setAlpha(alpha);
        // Draws at origin-based bounds after translating to the button's corner, rotated about the
        // button centre. The button keeps the same place as in the unrotated case.
        if (rotate != 0) {
            Rect bounds = new Rect(0, 0, buttonRect.width(), buttonRect.height());
            int count = canvas.save();
            canvas.rotate(rotate, buttonRect.left + bounds.width() / 2f,
                    buttonRect.top + bounds.height() / 2f);
            canvas.translate(buttonRect.left, buttonRect.top);
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            canvas.restoreToCount(count);
        } else {
            drawable.setBounds(buttonRect);
            drawable.draw(canvas);
        }

    }

    public Rect getButtonRect() {
        return buttonRect;
    }

    public int getTouchOffset() {
        return touchOffset;
    }

    /**
     * Only meaningful for CUSTOM; for the other positions, updateTransform overwrites the centre.
     */
    public void setButtonCent(float cx, float cy) {
        buttonCent[0] = cx;
        buttonCent[1] = cy;
    }

    public void setDrawable(Drawable d) {
        drawable = d;
    }

    public void setRotate(float a) {
        rotate = a;
    }

    public void setTouchOffset(int offset) {
        touchOffset = offset;
    }

    /**
     * Coordinates are truncated to int and tested against the touch rect built by the last
     * updateTransform.
     */
    public boolean testTouch(float x, float y) {
        if (!isVisible) {
            return false;
        }
        Rect r = buttonTouchRect;
        return r.contains((int) x, (int) y);
    }

    public void updateTransform() {
        if (panel == null) {
            return;
        }

        if (position != ButtonPosition.CUSTOM) {
            MaterialScreenShape panelScreenShape = panel.getScreenShape();
            if (panelScreenShape == null) {
                return;
            }
            Vertex2d cent = panelScreenShape.getCenter();

            float cx = cent.getX();
            float cy = cent.getY();

            // Half-extents plus padding. Example: for a 200x100 shape centred at (500,400) with
            // padding 10, RIGHT_TOP goes to (610,340) before rotation.
            float px = panelScreenShape.getWidth() / 2f + panelXPadding;
            float py = panelScreenShape.getHeight() / 2f + panelYPadding;

            float rotate = panelScreenShape.getRotation();

            rotate = rotate - mediaRotate;

            if (mediaRotate == 90 || mediaRotate == 270) {
                float tmp = px;
                px = py;
                py = tmp;
            }

            // CUSTOM is not listed here because the enclosing check already excludes it.
            switch (position) {
                case LEFT_TOP:
                    buttonCent[0] = cx - px;
                    buttonCent[1] = cy - py;
                    break;
                case RIGHT_TOP:
                    buttonCent[0] = cx + px;
                    buttonCent[1] = cy - py;
                    break;
                case LEFT_BOTTOM:
                    buttonCent[0] = cx - px;
                    buttonCent[1] = cy + py;
                    break;
                case RIGHT_BOTTOM:
                    buttonCent[0] = cx + px;
                    buttonCent[1] = cy + py;
                    break;
            }

            // Rotates the corner point about the shape centre, so the button follows the rotated
            // box.
            Matrix m = new Matrix();
            m.postRotate(rotate, cx, cy);
            m.mapPoints(buttonCent);
        }

        // Example: size 48 at centre (610,340) gives the rect 586,316,634,364. A touch offset of
        // 10 widens the touch rect to 576,306,644,374.
        float hw = buttonSize / 2f;
        buttonRect.set((int) (buttonCent[0] - hw), (int) (buttonCent[1] - hw),
                (int) (buttonCent[0] + hw), (int) (buttonCent[1] + hw));

        buttonTouchRect.set(buttonRect.left - touchOffset, buttonRect.top - touchOffset,
                buttonRect.right + touchOffset, buttonRect.bottom + touchOffset);
    }


}
