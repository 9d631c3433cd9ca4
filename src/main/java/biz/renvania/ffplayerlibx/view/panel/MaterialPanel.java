package biz.renvania.ffplayerlibx.view.panel;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;

import gesture.RotateDetector;

/**
 * 素材面板抽象类
 * (the older panel base: it is a BasePanel now, so the touch view takes it; touchView,
 * selectMaterial, playRect and shapeCanvasRect are BasePanel's fields)
 */
public abstract class MaterialPanel extends BasePanel implements ProjectX.ProjectEventListener {

    /**
     * 初始化
     *
     * @param touchView     触摸控件
     * @param selectMaterial 选择素材
     */
    public void init(MaterialTouchView touchView, BaseMaterial selectMaterial) {
        this.touchView = touchView;
        this.selectMaterial = selectMaterial;
        // playRect has to be set before iniShapeCanvasRect, and onInit runs last so subclasses see
        // the finished canvas.
        this.playRect = touchView.getPlayLocationRect();

        iniShapeCanvasRect();
        onInit();
    }

    /**
     * 设置播放窗口
     *
     * @param playRect 播放窗口
     */
    public void setPlayRect(Rect playRect) {
        // The screen shapes are not rebuilt here. They stay as they were until the next
        // updateChooserRect.
        this.playRect = playRect;
        iniShapeCanvasRect();
    }

    /**
     * 初始化形状画布
     */
    protected void iniShapeCanvasRect() {
        // The square is centred on playRect and its side equals the longer edge. For a 1080x1920
        // rect at the origin, half the difference is 420, giving left -420 and right 1500. Because
        // the compound assignment narrows to int, an odd difference can leave the sides one pixel
        // apart.
        this.shapeCanvasRect = new Rect(playRect);
        if (playRect.width() > playRect.height()) {
            float scaleHeight = (playRect.width() - playRect.height()) / 2f;
            shapeCanvasRect.top -= scaleHeight;
            shapeCanvasRect.bottom += scaleHeight;
        } else if (playRect.width() < playRect.height()) {
            float scaleWidth = (playRect.height() - playRect.width()) / 2f;
            shapeCanvasRect.left -= scaleWidth;
            shapeCanvasRect.right += scaleWidth;
        }
    }

    /**
     * 绘制函数
     * @param canvas 画布
     */
    public abstract void onDraw(Canvas canvas);

    /**
     * 触摸屏幕
     * @param event 触摸事件
     * @return 是否消耗事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        // By default every touch is consumed.
        return true;
    }

    /**
     * 初始化
     */
    protected abstract void onInit();

    /**
     * 获取选择素材
     * @return 选择素材
     */
    public BaseMaterial getSelectMaterial() {
        return selectMaterial;
    }

    /**
     * 获取手势监听
     * @return 手势监听
     */
    public GestureDetector.SimpleOnGestureListener getGestureListener() {
        // The base panel returns null here. MaterialChooser overrides this method to supply its
        // own listener.
        return null;
    }

    /**
     * 获取缩放手势监听
     * @return 缩放手势监听
     */
    public ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return null;
    }

    /**
     * 获取旋转手势监听
     * @return 旋转手势监听
     */
    public RotateDetector.RotateCallback getRotateListener() {
        return null;
    }

}
