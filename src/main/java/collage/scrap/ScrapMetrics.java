/*
 * Immutable holder for a scrap's width, height, index and scale factor; the scale passed as a
 * primitive is boxed, while width and height may be null.
 */
package collage.scrap;

public class ScrapMetrics {
    private Double width;
    private Double height;

    private int index;

    /**
     * 缩放比例
     */
    private Double scale;

    public ScrapMetrics(Double w, Double h, int index, double scale) {
        this.width = w;
        this.height = h;
        this.index = index;
        this.scale = scale;
    }

    public int getIndex() {
        return index;
    }

    public Double getScale() {
        return scale;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }

}
