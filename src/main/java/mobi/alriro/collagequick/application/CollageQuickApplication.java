package mobi.alriro.collagequick.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.segment.ModelRegistry;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.sysdownloader.DownloadAppContext;
import util.UnlockChecker;

/**
 * The app's process-wide state: the application context, the shared fonts, where online material
 * is stored, and the device's memory class, which the editors read to size their bitmaps.
 */
public class CollageQuickApplication extends Application {

    public static Context context;

    public static Typeface TextFont;
    public static Typeface MediumFont;
    public static Typeface BoldFont;
    public static Typeface TimeFont;
    public static Typeface HomeFont;

    /** Folder that downloaded materials (posters, stickers, backgrounds) are saved under. */
    public static String ONLINE_MATERIAL_PATH;

    public static boolean isLowMemoryDevice;
    public static boolean isMiddleMemoryDevice;
    public static boolean islargeMemoryDevice;

    /** Share captions kept for the copy dialog. */
    public static List<String> stringList = new ArrayList<>();

    /** Set once the Pro screen was offered after an ad failed, so it is offered once a run. */
    public static boolean IS_SHOW_AD_FAIL_RECOMMEND_PRO = false;

    /** Preferences keeping the collage editor's settings per mode, as JSON. */
    private static final String COLLAGE_USE_PREFS = "collage_use";

    /** Whether exports use the high quality the picker chose. */
    private static boolean isQuality;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppContext.init(context);
        DownloadAppContext.context = context;
        // The AI tools' models are downloaded into, and loaded from, the app's models folder.
        ModelRegistry.getInstance().init(context, new File(getFilesDir(), "models").getAbsolutePath());
        // Its readers append "magzines/...", "sticker/..." to it, so it ends with a separator.
        ONLINE_MATERIAL_PATH = new File(getFilesDir(), "online_material").getAbsolutePath() + File.separator;
        // The three memory tiers are the ones AppContext.init read from the memory class.
        isLowMemoryDevice = AppContext.isLowPhone;
        isMiddleMemoryDevice = AppContext.isMediumPhone;
        islargeMemoryDevice = !AppContext.isLowPhone && !AppContext.isMediumPhone;
        // The picture export widths the quality picker offers: the device's image quality (the save
        // size SysConfig computes) and two steps under it. The width exports use is the choice kept
        // in prefs "export_size", read as the picker reads it (unset or unknown: large).
        SysConfig.LARGE = SysConfig.getImageQuality();
        SysConfig.MIDDLE = SysConfig.LARGE * 3 / 4;
        SysConfig.MINI = SysConfig.LARGE / 2;
        int exportSize = UnlockChecker.getInt(context, "export_size", "size");
        SysConfig.EXPORT_SIZE = exportSize == SysConfig.MINI || exportSize == SysConfig.MIDDLE ? exportSize : SysConfig.LARGE;
        Typeface gotham = Typeface.createFromAsset(getAssets(), "fonts/Gotham.otf");
        TextFont = gotham;
        MediumFont = gotham;
        TimeFont = gotham;
        HomeFont = gotham;
        BoldFont = Typeface.create(gotham, Typeface.BOLD);
    }

    public static void setMediumFont(TextView textView) {
        if (textView != null) textView.setTypeface(MediumFont);
    }

    public static void setBoldFont(TextView textView) {
        if (textView != null) textView.setTypeface(BoldFont);
    }

    public static void setIsQuality(boolean quality) {
        isQuality = quality;
    }

    /**
     * Asks for the user's ad consent, then runs onConsent (ads may load) and afterConsent (the
     * screen's own ad step). The consent form is the ad stand-in's, which asks nothing here.
     */
    public void iniConsentRequest(Activity activity, Runnable onConsent, Runnable afterConsent) {
        if (onConsent != null) onConsent.run();
        if (afterConsent != null) afterConsent.run();
    }

    /**
     * The collage editor's settings last saved for a mode ("BASE_COLLAGE_MODE", "EDIT_MODE",
     * "MAGAZINE_MODE", "AI_MODE", "STYLIZE_MODE", "SCRATCH_MODE"), or new default ones.
     */
    public static CollageActivityX.CollageUse getCollageUse(Context context, String mode) {
        String json = context.getSharedPreferences(COLLAGE_USE_PREFS, Context.MODE_PRIVATE).getString(mode, null);
        CollageActivityX.CollageUse use = json != null ? new Gson().fromJson(json, CollageActivityX.CollageUse.class) : null;
        return use != null ? use : new CollageActivityX.CollageUse();
    }

    /** Keeps the collage editor's settings of a mode for the next editor opened in that mode. */
    public static void saveCollageUse(Context context, CollageActivityX.CollageUse use, String mode) {
        context.getSharedPreferences(COLLAGE_USE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(mode, new Gson().toJson(use)).apply();
    }
}
