package mobi.alriro.ffplayerlib.resource;

import java.io.File;

import mobi.alriro.lib.resource.WBRes;

/**
 * A resource kept online and downloaded into a local file; each kind says where its file lies
 * on the device and where it is fetched from, for a given package id.
 */
public abstract class OnlineRes extends WBRes {

    protected String packageId;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /** Local file path of the package; null when the kind keeps none. */
    protected abstract String createLocalFilePath(String packageid);

    /** Address the package is downloaded from; null when the kind has none. */
    protected abstract String createOnlineUrl(String packageid);

    public String getLocalFilePath() {
        return createLocalFilePath(packageId);
    }

    public String getOnlineUrl() {
        return createOnlineUrl(packageId);
    }

    /** True when the package's file is already on the device. */
    public boolean isLocalFileExists() {
        String path = getLocalFilePath();
        return path != null && new File(path).exists();
    }
}
