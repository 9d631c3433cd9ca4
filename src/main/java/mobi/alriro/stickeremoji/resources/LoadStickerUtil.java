package mobi.alriro.stickeremoji.resources;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads which sticker classes the app ships: the sub folders of an assets folder.
 */
public class LoadStickerUtil {

    /** Names of the folders (no file names) directly under the given assets folder. */
    public static List<String> getStickerClassList(Context context, String folder) {
        List<String> list = new ArrayList<>();
        try {
            for (String name : context.getAssets().list(folder)) {
                if (!name.contains(".")) {
                    list.add(name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
