/*
 * Base for editing overlays drawn over the player view. init stores the touch view, the selected
 * material and the play rect, derives a square canvas rect from that rect, and only then calls the
 * subclass's onInit. Optional gesture hooks default to no listener, and touches are reported as
 * handled unless a subclass says otherwise.
 */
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
 * 编辑面板抽象类，如要实现实时预览面板，需继承此类
 */
public abstract class BasePanel implements ProjectX.ProjectObserver {


    // 触摸矩阵对象
    protected MaterialTouchView touchView;
    //现在选中的素材
    protected BaseMaterial selectMaterial;

    //实时控件的位置rect
    protected Rect playRect;
    /**
     * 画布的坐标系，用于绘制：以{@link #playRect}为中心，
     * 将较短的边向两侧扩展到与较长的边相等得到的正方形
     */
    protected Rect shapeCanvasRect;


    /**
     * 初始化控件的rect坐标系
     */
    protected void iniShapeCanvasRect() {
        // Example: a play rect of 0,0 to 1080,1920 is taller by 840, so left moves to -420 and
        // right to 1500, giving a 1920 by 1920 square on the same centre.
        shapeCanvasRect = new Rect(playRect);
        if (playRect.width() > playRect.height()) {
            shapeCanvasRect.top -= (playRect.width() - playRect.height()) / 2f;
            shapeCanvasRect.bottom += (playRect.width() - playRect.height()) / 2f;
        } else if (playRect.width() < playRect.height()) {
            shapeCanvasRect.left -= (playRect.height() - playRect.width()) / 2f;
            shapeCanvasRect.right += (playRect.height() - playRect.width()) / 2f;
        }
    }


    /**
     * 初始化面板
     *
     * @param genericPlayerTouchView 触摸矩阵控件
     * @param selectMaterial         选中的素材
     */
    public void init(MaterialTouchView genericPlayerTouchView, BaseMaterial selectMaterial) {
        // The play rect must be set before the square is derived, and onInit comes last so
        // subclasses see all three fields.
        this.touchView = genericPlayerTouchView;
        this.selectMaterial = selectMaterial;
        this.playRect = genericPlayerTouchView.getPlayLocationRect();
        iniShapeCanvasRect();
        this.onInit();
    }


    /**
     * 在面板初始化时调用
     */
    protected abstract void onInit();

    /**
     * 获取选中的素材
     *
     * @return 素材
     */
    public BaseMaterial getSelectMaterial() {
        return selectMaterial;
    }

    /**
     * 获取面板上的手势监听
     *
     * @return 自定义手势
     */
    public abstract GestureDetector.SimpleOnGestureListener getGestureListener();


    /**
     * 获取旋转监听
     *
     * @return 旋转监听回调
     */
    public RotateDetector.RotateCallback getRotateListener() {
        // Null means the panel handles no rotation.
        return null;
    }

    /**
     * 渲染面板的各项元素
     *
     * @param canvas 画布
     */
    public abstract void onDraw(Canvas canvas);

    /**
     * 触摸事件
     *
     * @param event 触摸事件
     * @return 是否有处理触摸事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        // By default every touch is reported as handled.
        return true;
    }

    /**
     * Null means the panel handles no scaling.
     */
    public ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return null;
    }

    /**
     * Recomputes the square for the new rect but does not run onInit again.
     */
    public void setPlayRect(Rect playRect) {
        this.playRect = playRect;
        iniShapeCanvasRect();
    }

}
