/*
 * Builds the animated-text preset list once, in the constructor, and answers the list lookups by
 * index or by name over it. The list holds a single preset, "Default", played by DefaultAnimText.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The animated-text presets offered in the list, in list order.
 */
public class AnimTextManager implements WBManager {

    private final List<AnimTextRes> resList = new ArrayList<>();

    public AnimTextManager(Context context) {
        AnimTextRes res = new AnimTextRes();
        res.setContext(context);
        res.setName("Default");
        res.setAnimTextClass(DefaultAnimText.class);
        resList.add(res);
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Linear scan by exact, case-sensitive name; the first match wins, and null means no
        // preset has that name.
        for (AnimTextRes res : resList) {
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
