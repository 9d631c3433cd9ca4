/*
 * A lazily created singleton lists eleven lace borders from assets: a none entry at index 0 and
 * ten bordered entries at 1 to 10. Each entry gets normal and selected icon paths and an SVG path.
 * Each bordered entry also gets a padding value per aspect ratio, which LaceBorderRes stores as a
 * float. Only lookup by index returns an entry.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class LaceBorderManager implements WBManager {
    private List<LaceBorderRes> resList = new ArrayList<LaceBorderRes>();

    private static LaceBorderManager manager;

    /**
     * The first call builds every entry from CollageQuickApplication.context, so that context must
     * be set before then.
     */
    public static LaceBorderManager getSingletManager() {
        if (manager == null) {
            manager = new LaceBorderManager();
        }
        return manager;
    }

    private LaceBorderManager() {
        // Index 0 is the no-border choice: its SVG path is the word none, and it gets no padding,
        // so getPadding has no stored value for it.
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_none", "lace_border/icon/border_none.png", "lace_border/icon/none_pressed.png", "none"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_1", "lace_border/icon/01.png", "lace_border/icon/01_pressed.png", "lace_border/#/01.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_2", "lace_border/icon/02.png", "lace_border/icon/02_pressed.png", "lace_border/#/02.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_3", "lace_border/icon/03.png", "lace_border/icon/03_pressed.png", "lace_border/#/03.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_4", "lace_border/icon/04.png", "lace_border/icon/04_pressed.png", "lace_border/#/04.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_5", "lace_border/icon/05.png", "lace_border/icon/05_pressed.png", "lace_border/#/05.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_6", "lace_border/icon/06.png", "lace_border/icon/06_pressed.png", "lace_border/#/06.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_7", "lace_border/icon/07.png", "lace_border/icon/07_pressed.png", "lace_border/#/07.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_8", "lace_border/icon/08.png", "lace_border/icon/08_pressed.png", "lace_border/#/08.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_9", "lace_border/icon/09.png", "lace_border/icon/09_pressed.png", "lace_border/#/09.svg"));
        resList.add(initAssetsItem(CollageQuickApplication.context, "lace_border_10", "lace_border/icon/10.png", "lace_border/icon/10_pressed.png", "lace_border/#/10.svg"));

        // resList.get(n) is lace_border_n because of the add order above. Each array gives eleven
        // paddings in putPadding's key order; for lace_border_7 that is 13 for 1_1, 11 for 16_9
        // and 10 for 1_2.
        putPadding(resList.get(1), new int[]{9, 9, 9, 8, 8, 8, 8, 8, 8, 6, 6});
        putPadding(resList.get(2), new int[]{9, 9, 9, 8, 8, 8, 8, 8, 8, 6, 6});
        putPadding(resList.get(3), new int[]{10, 10, 10, 10, 10, 10, 10, 9, 9, 9, 9});
        putPadding(resList.get(4), new int[]{9, 9, 9, 8, 8, 8, 8, 8, 8, 7, 7});
        putPadding(resList.get(5), new int[]{8, 8, 8, 7, 7, 8, 8, 8, 8, 7, 7});
        putPadding(resList.get(6), new int[]{8, 8, 8, 7, 7, 7, 7, 7, 7, 6, 6});
        putPadding(resList.get(7), new int[]{13, 13, 13, 11, 11, 11, 11, 11, 11, 11, 10});
        putPadding(resList.get(8), new int[]{8, 8, 8, 7, 7, 7, 7, 7, 7, 6, 6});
        putPadding(resList.get(9), new int[]{9, 9, 9, 8, 8, 8, 8, 7, 7, 7, 7});
        putPadding(resList.get(10), new int[]{10, 10, 10, 9, 9, 9, 9, 8, 8, 8, 8});
    }

    /**
     * Builds an entry whose icon type is ASSERT, so both icon paths are asset paths, and stores
     * the context for later bitmap loading.
     */
    private LaceBorderRes initAssetsItem(Context ctx, String resName, String bgFileName, String selectFileName, String svgPath) {
        LaceBorderRes res = new LaceBorderRes();
        res.setContext(ctx);
        res.setName(resName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(bgFileName);
        res.setSelectedIconPath(selectFileName);
        res.setBorderSvgPath(svgPath);

        return res;
    }

    private void putPadding(LaceBorderRes res, int[] pads) {
        // Ratio keys are width_height strings, paired by position with the pads array.
        String[] paddingKey = new String[]{"1_1", "4_5", "5_4", "16_9", "9_16", "3_4", "4_3", "2_3", "3_2", "2_1", "1_2"};

        // The loop stops at the shorter array, so a short pads array leaves the later ratios
        // without padding, and extra values are ignored.
        for (int j = 0, i = 0; j < paddingKey.length && i < pads.length; i++, j++) {
            res.putPadding(paddingKey[j], pads[i]);
        }
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * Valid ids run from 0 to 10; any other id throws from List.get.
     */
    @Override
    public LaceBorderRes getRes(int id) {
        return resList.get(id);
    }

    /**
     * Name lookup is not supported and always returns null, matching isRes always returning false.
     */
    @Override
    public WBRes getRes(String name) {
        return null;
    }
}
