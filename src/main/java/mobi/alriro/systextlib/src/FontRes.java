package mobi.alriro.systextlib.src;

import android.graphics.Typeface;

import java.io.File;

import mobi.alriro.lib.resource.WBRes;

/**
 * One text font: an asset font (ASSERT, the path inside the assets) or a downloaded one (ONLINE,
 * an absolute file path). The typeface is made on first use and kept.
 */
public class FontRes extends WBRes {

    public enum ResType {
        ASSERT, ONLINE
    }

    private final ResType resType;
    private final String localFilePath;
    private Typeface typeface;

    public FontRes(String name, ResType resType, String localFilePath) {
        setName(name);
        this.resType = resType;
        this.localFilePath = localFilePath;
    }

    public ResType getResType() {
        return resType;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    /** The font's typeface, or null when its file can't be read (a download not yet done). */
    public Typeface getFontTypeface() {
        if (typeface == null) {
            try {
                if (resType == ResType.ASSERT) {
                    typeface = Typeface.createFromAsset(context.getAssets(), localFilePath);
                } else if (new File(localFilePath).exists()) {
                    typeface = Typeface.createFromFile(localFilePath);
                }
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        return typeface;
    }
}
