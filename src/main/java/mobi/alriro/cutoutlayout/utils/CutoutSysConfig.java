package mobi.alriro.cutoutlayout.utils;

/**
 * Build flags of the cutout library: isVlogu is the slimmer shape set of another host app; this
 * app shows every shape.
 */
public class CutoutSysConfig {

    public static boolean isVlogu = false;
}
