package biz.renvania.ffplayerlibx.animate;

/**
 * Something an animation curve can drive: it hands out the object that holds its animated values.
 */
public interface AnimateSupport {

    Object getAnimated();
}
