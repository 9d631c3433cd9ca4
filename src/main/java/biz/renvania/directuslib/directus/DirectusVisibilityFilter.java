package biz.renvania.directuslib.directus;

/**
 * Decides whether a CMS row is shown in this run: published rows are, draft rows only in create
 * mode, and a row whose minimum version code is above the app's version code is not (an unknown
 * app version, 0, passes).
 */
public final class DirectusVisibilityFilter {

    private DirectusVisibilityFilter() {
    }

    public static boolean shouldDisplay(String status, Integer minVersionCode) {
        String s = status == null ? "" : status.trim();
        boolean statusOk = "published".equalsIgnoreCase(s)
                || (DirectusRuntimeConfig.isCreateMode() && "draft".equalsIgnoreCase(s));
        if (!statusOk) {
            return false;
        }
        int versionCode = DirectusRuntimeConfig.getVersionCode();
        return minVersionCode == null || versionCode <= 0 || minVersionCode <= versionCode;
    }
}
