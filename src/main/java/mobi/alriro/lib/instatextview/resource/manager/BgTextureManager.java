/*
 * Builds a fixed list of texture resources from the asset folder listing and answers count, index
 * and name lookups over it. getInstance creates the single instance on its first call, and the
 * constructor fills the list. Nothing changes the list afterwards, so every lookup sees the order
 * that the asset listing returned.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The border textures: one TextureRes for each image in the assets folder border/, named by its
 * file name, the image serving as its own icon.
 */
public class BgTextureManager implements WBManager {
    private static final String DIR = "border";
    private static BgTextureManager instance;

    private final List<TextureRes> resList = new ArrayList<>();

    public static synchronized BgTextureManager getInstance(Context context) {
        if (instance == null) {
            // The resources keep this context for as long as the instance lives, so the
            // application context is preferred; the given context is used only when
            // getApplicationContext returns null.
            instance = new BgTextureManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private BgTextureManager(Context context) {
        try {
            // If listing the folder throws an IOException, the catch below leaves the list empty
            // and getCount returns 0.
            String[] names = context.getAssets().list(DIR);
            if (names != null) {
                for (String name : names) {
                    TextureRes res = new TextureRes();
                    res.setContext(context);
                    res.setName(name);
                    // Icon and image share one asset path, so a file a.png gives border/a.png for
                    // both.
                    res.setIconFileName(DIR + "/" + name);
                    res.setIconType(WBRes.LocationType.ASSERT);
                    res.setImageFileName(DIR + "/" + name);
                    res.setImageType(WBRes.LocationType.ASSERT);
                    resList.add(res);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // An out-of-range index, such as -1 or getCount(), gives null instead of throwing.
        return index >= 0 && index < resList.size() ? resList.get(index) : null;
    }

    @Override
    public WBRes getRes(String name) {
        for (TextureRes res : resList) {
            // The first match in listing order is returned; a null name matches nothing and gives
            // null.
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
