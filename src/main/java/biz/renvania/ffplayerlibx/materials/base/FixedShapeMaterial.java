package biz.renvania.ffplayerlibx.materials.base;

/**
 * Marks a material whose shape is fixed: it may be moved, turned and scaled as a whole, but its
 * edges can't be dragged, so the PIP panel gives it no edge thumbs.
 */
public interface FixedShapeMaterial {
}
