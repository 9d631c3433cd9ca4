/*
 * Holds an SVG mask's file path and its width and height as plain fields read and written through
 * accessors; pathData is exposed only through a getter.
 */
package mobi.alriro.collagequick.resource;

public class SvgMaskRes extends MaskRes {
    private String svgPath;
    private String pathData;
    private float width;
    private float height;

    public String getSvgPath() {
        return svgPath;
    }

    public void setSvgPath(String svgPath) {
        this.svgPath = svgPath;
    }

    public String getPathData() {
        return pathData;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void loadDataFromFile() {

    }

}
