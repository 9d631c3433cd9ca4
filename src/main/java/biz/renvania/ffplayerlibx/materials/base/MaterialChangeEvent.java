package biz.renvania.ffplayerlibx.materials.base;

/**
 * 素材的变化类型
 *
 */

public enum MaterialChangeEvent {
    /**
     * 自定义
     */
    CUSTOM_CHANGE,
    /**
     * 时间轴变化
     */
    TIMING_CHANGE,
    /**
     * 分割素材
     */
    SPLIT_MATERIAL,
    /**
     * 克隆素材
     */
    CLONE_MATERIAL,

    /**
     * 最后释放时
     */
    RELEASE_MATERIAL,
    /**
     * 形状变化（大小/角度）
     */
    SHAPE_CHANGE,
    /**
     * 位置变化
     */
    TRANSFORM_CHANGE,

    /**
     * 媒体片段变化，及平移
     * */
    MEDIA_PART_CHANGE,

    /**
     * 子素材数量变化
     */
    CHILD_COUNT_CHANGE,
    /**
     * 底层素材数量变化
     */
    MATERIALS_COUNT_CHANGE,
    /**
     * 父素材变化
     */
    PARENT_CHANGE,

}
