package biz.renvania.sysadslib.lib;

/**
 * Hands out the ad loader the screens use by default (AdMob).
 */
public class AdLoaderFactory {

    public static AdmobAdLoder getDefaultAdLoader() {
        return new AdmobAdLoder();
    }
}
