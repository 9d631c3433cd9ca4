package mobi.alriro.sysdownloader;

import android.content.Context;

/**
 * The application context the downloader uses for its cache folder and its record of downloaded
 * files; the app sets it at start.
 */
public class DownloadAppContext {

    public static Context context;
}
