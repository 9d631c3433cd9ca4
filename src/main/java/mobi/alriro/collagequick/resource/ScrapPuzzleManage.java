package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mobi.alriro.lib.resource.WBRes;

/**
 * The scrapbook templates: the layout files under assets scrap/ (scrap_N.json, or scrap_N_K.json
 * for more than one template of N photos), grouped by their photo count N.
 */
public class ScrapPuzzleManage {

    private static final String FOLDER = "scrap";
    private static ScrapPuzzleManage manager;

    /** Templates by photo count, in count order. */
    private final TreeMap<Integer, List<PuzzleRes>> puzzles = new TreeMap<>();

    public static synchronized ScrapPuzzleManage getSingletManager(Context context) {
        if (manager == null) {
            manager = new ScrapPuzzleManage(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return manager;
    }

    private ScrapPuzzleManage(Context context) {
        String[] files = null;
        try {
            files = context.getAssets().list(FOLDER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (String file : files) {
            if (!file.startsWith("scrap_") || !file.endsWith(".json")) {
                continue;
            }
            String[] parts = file.substring(6, file.length() - 5).split("_");
            int number;
            try {
                number = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                continue;
            }
            PuzzleRes res = new PuzzleRes();
            res.setContext(context);
            res.setName(file.substring(0, file.length() - 5));
            res.setImageNumber(number);
            res.setLayoutPath(FOLDER + "/" + file);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.loadDataFromFile();
            List<PuzzleRes> list = puzzles.get(number);
            if (list == null) {
                list = new ArrayList<>();
                puzzles.put(number, list);
            }
            list.add(res);
        }
    }

    /**
     * The templates for this many photos; a count with none gets the nearest smaller count's
     * (the largest for more photos than any template holds), an empty list when there are none.
     */
    public List<PuzzleRes> getPuzzleRess(int imageCount) {
        Map.Entry<Integer, List<PuzzleRes>> entry = puzzles.floorEntry(Math.max(1, imageCount));
        if (entry == null) {
            entry = puzzles.firstEntry();
        }
        return entry == null ? new ArrayList<>() : entry.getValue();
    }
}
