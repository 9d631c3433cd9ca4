/*
 * Declares the drawing surface for primitives: drawing them with or without a paint, blending a
 * transition between two of them through a filter, running a filter pass, filling with a color,
 * reporting size and aspect ratio, and teardown.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.base;

public interface CanvasX {

    void drawPrimitive(Primitive primitive);

    void drawPrimitive(Primitive primitive, PaintX paint);

    float getAspectRatio();

    void drawTransition(Primitive fromP, Primitive toP, CanvasFilter filter);

    void updateSrcShape();

    int getHeight();

    int getWidth();

    void drawColor(float red, float green, float blue, float alpha);

    void drawFilter(CanvasFilter filter);

    void drawFilter(CanvasFilter filter, PaintX paintX);

    void destroy();

    // The names the material renderer draws by.
    void draw(Primitive primitive);

    void draw(Primitive primitive, PaintX paintX);

    void clear(float red, float green, float blue, float alpha);

    void reset();
}
