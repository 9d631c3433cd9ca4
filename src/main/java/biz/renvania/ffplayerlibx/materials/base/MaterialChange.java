package biz.renvania.ffplayerlibx.materials.base;

/**
 * What changed on a material, sent to its MaterialObservers (same events as MaterialChangeEvent,
 * under the name the materials tree uses).
 */
public enum MaterialChange {
    CUSTOM_CHANGE,
    TIMING_CHANGE,
    SPLIT_MATERIAL,
    CLONE_MATERIAL,
    RELEASE_MATERIAL,
    SHAPE_CHANGE,
    TRANSFORM_CHANGE,
    MEDIA_PART_CHANGE,
    CHILD_COUNT_CHANGE,
    MATERIALS_COUNT_CHANGE,
    PARENT_CHANGE,
}
