/*
 * Process-wide settings for the media gallery, all held in static fields that any code can read or
 * change at run time, so one change affects every later reader.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.Typeface;

import biz.renvania.sysadslib.lib.BannerNativeAD;

public class MediaFileConfig {
    public static final int DEFAULT_ANIM_DURATION = 300;

    /**
     * 是否显示更多
     */
    public static boolean IS_SHOW_MORE = true;
    /**
     * 进行视频编辑时是否需要裁剪
     */
    public static boolean IS_NEED_EDIT_SCALE = true;
    /**
     * 主题样式
     */
    public static boolean IS_MY_MOVIE_STYLE = false;
    /**
     * 是否显示按月份标题栏
     */
    public static boolean SHOW_RESOURCE_BY_MONTH = false;

    /**
     * 是否配置头部布局
     */
    public static boolean IS_NEED_SHOW_HEADER = false;

    public static Typeface HomeFont = null;
    public static Typeface DialogFont = null;
    public static Typeface ThemeFont = null;
    public static Typeface TextFont = null;

    /**
     * A static context lives as long as the class is loaded.
     */
    public static Context context;

    /**
     * 最大选择的个数
     */
    public static int MAX_SELECT_NUMBER = 100;


    /**
     * 是否显示同一年首个月的装饰图层
     */
    public static boolean IS_SINGLE_YEAR_DECORATION = true;
    /**
     * 是否需要对第一年的层，进行特殊的缩放。
     */
    public static boolean IS_SMALL_FIRST_YEAR_DECORATION = true;
    //对应的缩放比例
    public static float smallFirstYearScale = 0.85f;

    /**
     * adUnitId
     */
    public static String adUnitId;

    /**
     * 广告数据
     */
    @Deprecated
    public static BannerNativeAD GalleryAD;
    /**
     * Colours are hex digits without a leading '#', so they need one before Color.parseColor.
     */
    public static String COLOR = "3390FF";
    public static String NEXT_COLOR = "ffffff";

    /**
     * 图库底部的内边距
     */
    public static int galleryBottomPadding = -1;

}
