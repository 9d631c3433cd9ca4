/*
 * Builds a fixed, ordered catalogue of brush presets as PaintRes entries in the constructor and
 * serves them by position or by name through WBManager. A single static instance is created on the
 * first getInstance call and then reused, keeping the context from that first call. Eight plain
 * presets come first with stored indices 0 to 7. Three looped groups of 5, 6 and 5 animated
 * presets follow; they all share stored index 9 and carry an asset folder and BrushSettings.
 * removeUnused prunes the list in place, which shifts the positions seen by getCount and
 * getRes(int).
 */
package drawing.preset;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import drawing.pen.DrawingController;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Paint preset manager.
 */
public class PaintManager implements WBManager {

    /**
     * Entries in insertion order; getRes(int) indexes by position here, not by the index stored on
     * each entry.
     */
    private List resources = new ArrayList();
    private Context context;
    private static PaintManager instance;

    /**
     * Later calls ignore their context argument and return the existing instance until release
     * clears it.
     */
    public static PaintManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaintManager(context);
        }
        return instance;
    }

    /**
     * Copies the manager's context into each entry so it can load assets later, so context must
     * already be set.
     */
    public PaintRes createRes(String name, int index, String iconFileName) {
        PaintRes res = new PaintRes();
        res.setContext(context);
        res.setName(name);
        res.setIndex(index);
        res.setIconFileName(iconFileName);
        return res;
    }

    /**
     * Same as createRes, plus the asset folder that PaintRes.loadBitmaps lists frame images from.
     */
    public PaintRes createResWithPath(String name, int index, String iconFileName, String assetPath) {
        PaintRes res = new PaintRes();
        res.setContext(context);
        res.setName(name);
        res.setIndex(index);
        res.setIconFileName(iconFileName);
        res.setAssetPath(assetPath);
        return res;
    }


    public void release() {
        // Only drops the static reference; the next getInstance call builds a fresh, full
        // catalogue.
        instance = null;
    }

    /**
     * Keeps an entry only when its name exactly matches one of these four. From the constructor's
     * 24 entries (8 + 5 + 6 + 5), 4 survive at positions 0 to 3, with stored indices 0, 3, 4 and
     * 5.
     */
    public void removeUnused() {
        String[] names = {
                "white_board",
                "fountain",
                "dashed",
                "white_board_arrow",
        };
        // Removal goes through the iterator because removing from an ArrayList while iterating it
        // otherwise throws ConcurrentModificationException.
        Iterator it = resources.iterator();
        while (it.hasNext()) {
            PaintRes res = (PaintRes) it.next();
            boolean keep = false;
            for (int i = 0; i < names.length; i++) {
                if (res.getName().equals(names[i])) {
                    keep = true;
                    break;
                }
            }
            if (!keep) it.remove();
        }
    }

    public PaintManager(Context context) {
        // Must be assigned before the createRes calls below, which copy it into every entry.
        this.context = context;

        resources.add(createRes("white_board", 0, "paint/icons/paint_01.png"));
        resources.add(createRes("felttip", 1, "paint/icons/paint_02.png"));
        resources.add(createRes("airbrush", 2, "paint/icons/paint_03.png"));
        resources.add(createRes("fountain", 3, "paint/icons/paint_04.png"));
        resources.add(createRes("dashed", 4, "paint/icons/paint_05.png"));
        resources.add(createRes("white_board_arrow", 5, "paint/icons/paint_06.png"));
        resources.add(createRes("glow", 6, "paint/icons/paint_07.png"));
        resources.add(createRes("balloon", 7, "paint/icons/paint_08.png"));

        int count;

        // Example: i = 0 gives name "lover_1", icon "paint/icons/love_1.webp" and folder
        // "paint/lover/01"; the "0" is a literal prefix.
        count = 5;
        for (int i = 0; i < count; i++) {
            String name_i = "lover_" + (i + 1);
            PaintRes res = createResWithPath(name_i, 9, "paint/icons/love_" + (i + 1) + ".webp", "paint/lover/0" + (i + 1));
            // The settings differ between the three groups only in the last argument: 0.8 here, 1
            // for sparkling and 0.6 for jewelry.
            res.setAnimParams(new DrawingController.BrushSettings(0.6f, 1.2f, 0.25f, true, 1f, 0.8f));
            resources.add(res);
        }
        count = 6;
        for (int i = 0; i < count; i++) {
            String name_i = "sparkling_" + (i + 1);
            PaintRes res = createResWithPath(name_i, 9, "paint/icons/glia_" + (i + 1) + ".webp", "paint/sparkling/0" + (i + 1));
            res.setAnimParams(new DrawingController.BrushSettings(0.6f, 1.2f, 0.25f, true, 1f, 1f));
            resources.add(res);
        }

        count = 5;
        for (int i = 0; i < count; i++) {
            String name_i = "jewelry_" + (i + 1);
            PaintRes res = createResWithPath(name_i, 9, "paint/icons/bilin_" + (i + 1) + ".webp", "paint/jewelry/0" + (i + 1));
            res.setAnimParams(new DrawingController.BrushSettings(0.6f, 1.2f, 0.25f, true, 1f, 0.6f));
            resources.add(res);
        }

    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public WBRes getRes(int index) {
        // Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
        return (WBRes) resources.get(index);
    }

    @Override
    public boolean isRes(String question) {
        return false;
    }

    /**
     * Linear search returning the first entry whose name equals the argument, or null when none
     * does.
     */
    @Override
    public WBRes getRes(String name) {
        for (int i = 0; i < resources.size(); i++) {
            WBRes res = (WBRes) resources.get(i);
            if (res.getName().compareTo(name) == 0) return res;
        }
        return null;
    }
}
