package mobi.alriro.ffplayerlib.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;

import appconfig.FontProvider;

/**
 * Process-wide static settings. context must be set before a TouchFilterPart is built with a
 * filter type, since the filter factory receives it.
 */
public class AppContext {

    public static Context context;

    public static String save_folder_name;//保存名称
    public static String user_select_video_save_root_path;//选择视频的存储目录
    public static String user_select_video_save_folder_path;//导出视频的存储目录
    public static String online_material_path;//在线资源存储位置

    public static boolean isLowPhone;
    public static boolean isMediumPhone;

    /** The application, for code that names the context instance. */
    public static Context instance;

    /** The app's folder name, used under Movies, Download and the storage root. */
    public static String folderName;
    public static String appName;
    public static String appDirName;
    public static String appFolderName;
    public static String BASE_PATH;

    /** The app's own files folder (drafts, icons, stylized pictures), and that path with "/". */
    public static String rootFolder;
    public static String rootDir;
    public static String rootPath;
    public static String storageDir;

    /** The app's internal files folder. */
    public static String filesDirPath;

    /** The app's cache folder. */
    public static String cachePath;
    public static String cacheRootPath;

    /** Folder name of downloaded music under the public folder. */
    public static String musicFolder;

    /** Save folders the user chose; null or empty means the default ones. */
    public static String customPath;
    public static String customRootPath;

    /** Screen class by smallest width (tablet 600 dp and up, phablet 480 dp and up) and foldables. */
    public static boolean isTablet;
    public static boolean isPhablet;
    public static boolean isFold;

    /** Devices of the low memory class load lighter pictures. */
    public static boolean isLowMemory;
    public static boolean lowMemoryMode;

    /** Loads a bitmap for a path at a target size; the open project sets it. */
    public static BitmapLoader bitmapLoader;
    public static BitmapLoader imageLoader;

    /** Gives text materials their typefaces. */
    public static FontProvider fontProvider;

    /** A loader of a picture at a path, sized to width x height; null when it can't be loaded. */
    public interface BitmapLoader {
        Bitmap load(String path, int width, int height);

        default Bitmap loadBitmap(String path, int width, int height) {
            return load(path, width, height);
        }
    }

    /** Fills the settings from the application at start. */
    public static void init(Context app) {
        context = app;
        instance = app;
        String name = "CollageQuick";
        folderName = appName = appDirName = appFolderName = BASE_PATH = save_folder_name = name;
        File ext = app.getExternalFilesDir(null);
        File root = ext != null ? ext : app.getFilesDir();
        rootFolder = rootDir = rootPath = root.getAbsolutePath();
        storageDir = rootPath + "/";
        cachePath = cacheRootPath = app.getCacheDir().getAbsolutePath();
        online_material_path = new File(app.getFilesDir(), "online_material").getAbsolutePath();
        filesDirPath = app.getFilesDir().getAbsolutePath();
        musicFolder = "onlineMusic";

        // The memory class in megabytes: up to 128 is low, up to 256 medium.
        int memoryClass = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        isLowPhone = memoryClass <= 128;
        isMediumPhone = memoryClass > 128 && memoryClass <= 256;
        isLowMemory = lowMemoryMode = isLowPhone;

        int smallestWidth = app.getResources().getConfiguration().smallestScreenWidthDp;
        isTablet = smallestWidth >= 600;
        isPhablet = smallestWidth >= 480 && smallestWidth < 600;
        isFold = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);

        // Until an open project sets its own, pictures load through Glide at the asked size
        // (blocking: called off the main thread); null when the load fails.
        imageLoader = (path, width, height) -> {
            try {
                return com.bumptech.glide.Glide.with(app).asBitmap().override(width, height).load(path).submit().get();
            } catch (Exception e) {
                return null;
            }
        };

        // Font paths are asset paths ("font/x.ttf") or, for downloaded fonts, absolute file paths.
        fontProvider = fontPath -> {
            try {
                if (fontPath == null) return null;
                if (fontPath.startsWith("/")) return Typeface.createFromFile(fontPath);
                return Typeface.createFromAsset(app.getAssets(), fontPath);
            } catch (RuntimeException e) {
                return null;
            }
        };
    }
}
