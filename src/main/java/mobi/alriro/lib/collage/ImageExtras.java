/*
 * Holds per-cell settings from a collage template: flips, which photo fills the cell, shape
 * choices (circle, rounded rectangle, bitmap mask, path mask), line-change and padding-orientation
 * arrays, and rotation. Most setters return this, so calls can be chained; the setters for the
 * rounded-rectangle flag, the line order and the two JSON arrays return nothing. The getters near
 * the end are aliases that return the same fields under other names, so each alias always agrees
 * with its original getter.
 */
package mobi.alriro.lib.collage;

import org.json.JSONArray;

/**
 * 图片的扩展属性。额外属性。图片可能存在几个额外属性。
 */
public class ImageExtras {
    /**
     * The defaults describe a plain rectangular cell: no flips, no shape, no masks, radius 0.
     */
    private boolean flipHorizontal=false;
    private boolean flipVertical=false;
    /**
     * -1 means no photo order was set; getIndex, getImageIndex and getImageNumber all return this
     * value unchanged.
     */
    private int imageOrder=-1;
    private boolean circular=false;//是否是圆形
    private boolean shapeRoundRect=false;//是否是圆角矩形
    private boolean isMaskLayout=false; //是否是遮罩布局
    private String maskPath;//遮罩图的相对路径
    private int shapeRadius = 0;//圆角矩形半径
    private String lineOrder;
    /**
     * The arrays are stored and returned as the same objects, so getHandlers and
     * getPaddingOrientations hand out these very instances.
     */
    private JSONArray changeLinesJSON;
    private JSONArray paddingOrientationJSON;

    private boolean pathMaskFlag=false; //是否是路径遮罩布局
    private String pathMaskType; //路径遮罩上面的类型
    private String PathMaskData;//路径遮罩Path的几何图形构造数据
    private float rotation;

    //获取圆角矩形半径
    public int getShapeRadius(){
        return shapeRadius;
    }
    //设置矩形半径，现在只要一个值
    public ImageExtras setShapeRadius(int radius){
        shapeRadius=radius;
        return this;
    }
    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public ImageExtras setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        return this;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public ImageExtras setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        return this;
    }

    public int getImageOrder() {
        return imageOrder;
    }

    public ImageExtras setImageOrder(int imageOrder) {
        this.imageOrder = imageOrder;
        return this;
    }

    public boolean isShapeRoundRect() {
        return shapeRoundRect;
    }
    /**
     * Returns nothing, so it cannot be placed in a setter chain.
     */
    public void setShapeRoundRect(boolean shapeRoundRect) {
        this.shapeRoundRect = shapeRoundRect;
    }



    public boolean isCircular() {
        return circular;
    }

    public ImageExtras setCircular(boolean circular) {
        this.circular = circular;
        return this;
    }

    public boolean isMaskLayout() {
        return isMaskLayout;
    }

    /**
     * 设置是否是遮罩布局
     */

    public ImageExtras setIsMaskLayout(boolean maskLayout) {
        this.isMaskLayout = maskLayout;
        return this;
    }
    //获取遮罩路径--现在是获取单个路径
    public String getMaskPath(){
        return maskPath;
    }
    //设置遮罩路径
    public ImageExtras setMaskPath(String maskPath){
        this.maskPath =maskPath;
        return this;
    }

    //判断是否是路径遮罩
    public boolean isPathMaskFlag(){
        return pathMaskFlag;
    }
    //设置是否为路径遮罩
    public ImageExtras setPathMaskFlag(boolean pathMaskFlag){
        this.pathMaskFlag=pathMaskFlag;
        return this;
    }
    //获取遮罩类型
    public String getPathMaskType() {
        return pathMaskType;
    }
    //设置遮罩类型
    public ImageExtras setPathMaskType(String pathMaskType) {
        this.pathMaskType = pathMaskType;
        return this;
    }
    //获取Path信息
    public String getPathMaskData() {
        return PathMaskData;
    }
    //设置Path几何信息
    public ImageExtras setPathMaskData(String pathMaskData) {
        // The field name is capitalized, so the assignment needs no this prefix to tell it apart
        // from the parameter.
        PathMaskData = pathMaskData;
        return this;
    }

    public String getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(String lineOrder) {
        this.lineOrder = lineOrder;
    }

    public JSONArray getChangeLinesJSON() {
        return changeLinesJSON;
    }

    public void setChangeLinesJSON(JSONArray changeLinesJSON) {
        this.changeLinesJSON = changeLinesJSON;
    }

    public JSONArray getPaddingOrientationJSON() {
        return paddingOrientationJSON;
    }

    public void setPaddingOrientationJSON(JSONArray paddingOrientationJSON) {
        this.paddingOrientationJSON = paddingOrientationJSON;
    }

    // The names the loaders and builders read these settings under.

    public boolean isMirror() {
        // isMirror maps to the horizontal flip, and isFlip below maps to the vertical flip.
        return flipHorizontal;
    }

    public boolean isFlip() {
        return flipVertical;
    }

    /** The photo (1-based) the cell shows. */
    public int getIndex() {
        return imageOrder;
    }

    public int getImageIndex() {
        return imageOrder;
    }

    public int getImageNumber() {
        return imageOrder;
    }

    /**
     * isPathLayout and the path getters below read the path-mask fields; getPathData and
     * getPathMasks return the same string.
     */
    public boolean isPathLayout() {
        return pathMaskFlag;
    }

    /** "shape" or "special_shape" for a path cell. */
    public String getPathType() {
        return pathMaskType;
    }

    public String getShapeType() {
        return pathMaskType;
    }

    public String getPathData() {
        return PathMaskData;
    }

    public String getPathMasks() {
        return PathMaskData;
    }

    /**
     * The bitmap-mask flag is separate from the path-mask flag, so both can be true at once.
     */
    public boolean hasMask() {
        return isMaskLayout;
    }

    public String getMask() {
        return maskPath;
    }

    /**
     * getLineIds and getLines both return the raw line-order string without parsing it.
     */
    public String getLineIds() {
        return lineOrder;
    }

    public String getLines() {
        return lineOrder;
    }

    /**
     * Null until setChangeLinesJSON is called.
     */
    public JSONArray getHandlers() {
        return changeLinesJSON;
    }

    /**
     * Null until setPaddingOrientationJSON is called.
     */
    public JSONArray getPaddingOrientations() {
        return paddingOrientationJSON;
    }

    /** The cell's rotation in degrees; the template reader sets none, so cells stand upright. */
    public float getRotation() {
        return rotation;
    }
}
