/*
 * Builds the font list once per process. The constructor wraps each .ttf/.otf file in the asset
 * folders font/ and fonts/ as an asset FontRes. It then passes each file of the online material
 * folder's fonts/ through addFont, which later downloads also use. Every entry gets the manager's
 * context before it is listed, so its typeface can be made later. Lookups go by list position or
 * by name, and the first match wins.
 */
package mobi.alriro.systextlib.src;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The text fonts, in the order the font lists show them: the fonts shipped in the assets folders
 * font/ and fonts/, then the fonts downloaded into the online material folder's fonts/ and those
 * added with addFont after a download.
 */
public class TextFontManager implements WBManager {
    private static final String[] ASSET_DIRS = {"font", "fonts"};
    private static TextFontManager instance;

    private final Context context;
    private final List<FontRes> resList = new ArrayList<>();

    public static synchronized TextFontManager getInstance(Context context) {
        if (instance == null) {
            // The application context is preferred when there is one, so the shared instance
            // doesn't hold on to the first caller's screen.
            instance = new TextFontManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private TextFontManager(Context context) {
        this.context = context;
        for (String dir : ASSET_DIRS) {
            try {
                String[] names = context.getAssets().list(dir);
                if (names == null) continue;
                for (String name : names) {
                    if (isFontFile(name)) {
                        // Asset fonts are named by their asset path, e.g. "fonts/a.ttf", while
                        // downloaded ones go by file name only, so an asset font and a downloaded
                        // font never share a name.
                        add(new FontRes(dir + "/" + name, FontRes.ResType.ASSERT, dir + "/" + name));
                    }
                }
            } catch (IOException e) {
                // A folder that can't be listed is only logged; the other asset folder is still
                // read.
                e.printStackTrace();
            }
        }
        if (AppContext.online_material_path != null) {
            File[] files = new File(AppContext.online_material_path, "fonts").listFiles();
            if (files != null) {
                for (File file : files) {
                    addFont(file.getAbsolutePath());
                }
            }
        }
    }

    private static boolean isFontFile(String name) {
        String lower = name.toLowerCase();
        // The check ignores case, so "A.TTF" counts; any other extension is skipped.
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    private void add(FontRes res) {
        res.setContext(context);
        resList.add(res);
    }

    /** Registers a downloaded font file under its file name, once. */
    public void addFont(String path) {
        if (path == null || !isFontFile(path)) {
            return;
        }
        String name = new File(path).getName();
        // A second file whose name is already listed is ignored, whatever its path.
        if (!isRes(name)) {
            add(new FontRes(name, FontRes.ResType.ONLINE, path));
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public FontRes getRes(int index) {
        return index >= 0 && index < resList.size() ? resList.get(index) : null;
    }

    @Override
    public FontRes getRes(String name) {
        for (FontRes res : resList) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
