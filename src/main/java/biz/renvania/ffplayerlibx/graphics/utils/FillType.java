package biz.renvania.ffplayerlibx.graphics.utils;

/**
 * 居中裁剪
 * 四周留黑
 */
public enum FillType {
    /**
     * 裁剪
     */
    CROP,
    /**
     * 完整显示
     */
    FIT_CENTER,
    /**
     * 拉伸显示
     */
    FIT_XY,
    /**
     * 完整显示 左
     */
    FIT_LEFT,
    /**
     * 完整显示 右
     */
    FIT_RIGHT,
    /**
     * 完整显示 上
     */
    FIT_TOP,
    /**
     * 完整显示 底部
     */
    FIT_BOTTOM,
    /**
     * 完整显示 开始
     */
    FIT_START,
    /**
     * 完整显示 结束
     */
    FIT_END,
    /**
     * 完整显示 左下
     */
    FIT_START_BOTTOM,
    /**
     * 完整显示 右下
     */
    FIT_END_BOTTOM,
    /**
     * 居中
     */
    CENTRE,
}
