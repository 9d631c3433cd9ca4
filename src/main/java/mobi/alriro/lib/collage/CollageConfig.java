/*
 * Holds collage sizing: the display area chosen for an aspect ratio, and the scale between layout
 * units and screen pixels, where the longer display side equals LayoutSize. InitMaxShowSize must
 * run before CreateSingleton, whose constructor throws otherwise. CreateSingleton replaces the
 * shared instance, while newInstance builds an independent one from explicit bounds without that
 * check. The minimum sizes are converted to screen units once, at construction.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

public class CollageConfig{
    public static final int TouchOffset=36;
    //布局图标的尺寸
    public static float LayoutSize=1000;

    //最大显示的高度
    private static float MaxShowHeight=-1;
    //最大显示的宽度

    private static float MaxShowWidth=-1;

    //是否为小屏幕（最大显示宽度不超过480）
    private static  boolean isMinScreen;

    //布局图最小尺寸
    private    float  layoutMinSize=50;
    //图标之间的最小距离 , 单位：layout
    private    float  otherMinDistance=72;

    private static CollageConfig collageConfig;

    private float screenWidth;
    private float screenHeight;
    private float screenScale = 1;

    private Context context;

    private CollageConfig(Context context, float screenRate) {
        // -1 is the unset marker for the bounds, and InitMaxShowSize is their only setter.
        if (MaxShowHeight==-1 || MaxShowWidth==-1){
            throw new IllegalStateException("没有初始化显示的范围。在onCreate() 里面调用 InitMaxShowSize()");
        }

        //确定是否为小屏幕
        isMinScreen= MaxShowWidth<=480;

        this.context = context;
        ini(screenRate, MaxShowWidth,MaxShowHeight);
    }

    private CollageConfig(Context context, float screenRate , float maxWidth,float maxHeight ){
        this.context = context;
        ini(screenRate, maxWidth,maxHeight);
    }

    private void ini(float screenRate , float maxWidth , float maxHeight){

        // A ratio of exactly 1 gives a square of the shorter bound; otherwise the area fits the
        // ratio inside the bounds. E.g. bounds 1080x1600 with ratio 0.5: 0.5 < 0.675, so the
        // height is 1600 and the width 800.
        if (screenRate== 1){
            if (maxHeight > maxWidth){
                screenWidth = screenHeight = maxWidth;
            }else{
                screenWidth = screenHeight = maxHeight;
            }
        }else if (screenRate < maxWidth/maxHeight){
            screenHeight = maxHeight;
            screenWidth = maxHeight*screenRate;
        }else{
            screenWidth = maxWidth;
            screenHeight = screenWidth/screenRate;
        }
        // The scale is the longer side over LayoutSize: an 800x1600 area gives 1.6 pixels per
        // layout unit.
        screenScale = Math.max(screenWidth,screenHeight);
        screenScale = screenScale/LayoutSize;
        // Converts the layout-unit defaults 50 and 72 in place, so the getters return screen
        // pixels, e.g. 80 and 115.2 at scale 1.6.
        this.layoutMinSize=layout2screen(layoutMinSize);
        this.otherMinDistance=layout2screen(otherMinDistance);
    }

    public static CollageConfig CreateSingleton(Context context, float screenRate) {
        // A null context leaves the existing instance unchanged and returns it, which may be null.
        if (context != null) {
            collageConfig = new CollageConfig(context, screenRate);
        }
        return collageConfig;
    }

    public static CollageConfig newInstance(Context context, float screenRate , float maxWidth ,float maxHeight) {
        return new CollageConfig(context, screenRate , maxWidth , maxHeight) ;
    }


    public static CollageConfig getSingleton() {
        if (collageConfig == null) {
            return null;
        }
        return collageConfig;
    }

    public float scalingValue(float v, float s) {
        return v * s;
    }


    public float layout2screen(float v) {
        return v * screenScale;
    }
    /**
     * Uses an explicit size instead of the configured scale: v=100 with size 500 gives 50.
     */
    public float layout2screen(float v ,float size) {
        return v *(size / LayoutSize);
    }

    public float screen2layout(float v){
        return v / screenScale;
    }
    public float screen2layout(float v ,float size){
        return v/(size / LayoutSize);
    }

    /**
     * 转换到印刷的比较的坐标系
     * @param v 区域
     * @param maxSize 输出的坐标系
     * @param screenMaxSize 屏幕的坐标系
     */
    public static float screen2out(float v ,float maxSize , float screenMaxSize){
        // The ratio of output extent to screen extent; a zero screenMaxSize yields infinity or
        // NaN.
        float scale=maxSize / screenMaxSize;
        Log.e("screen2out", "scale="+scale+"------outMaxSize="+maxSize+"------screenMaxSize="+screenMaxSize);
        return v*scale;
    }

    public void scalingRectF(RectF r, float sw, float sh) {
        r.left = scalingValue(r.left,sw);
        r.right = scalingValue(r.right,sw);
        r.top = scalingValue(r.top,sh);
        r.bottom = scalingValue(r.bottom,sh);
    }

    public static boolean isMinScreen(){
        return  isMinScreen;
    }

    public float getOtherMinDistance(){
        return  otherMinDistance;
    }

    public float getLayoutMinSize(){
        return layoutMinSize;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    /**
     * Sets the bounds that later CreateSingleton calls use; isMinScreen is only recomputed when
     * that constructor runs.
     */
    public static void InitMaxShowSize(int maxWidth, int maxHeight){
        MaxShowWidth=maxWidth;
        MaxShowHeight=maxHeight;
    }

}
