package mobi.alriro.lib.instatextview.resource.manager;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.systextlib.src.FontRes;
import mobi.alriro.systextlib.src.TextFontManager;

/**
 * The text editor's font list, in the same order as InstaTextView.getTfList: the app's
 * TextFontManager fonts.
 */
public class FontManager {
    private static FontManager instance;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public int getCount() {
        return TextFontManager.getInstance(AppContext.context).getCount();
    }

    public FontRes getRes(int index) {
        return TextFontManager.getInstance(AppContext.context).getRes(index);
    }
}
