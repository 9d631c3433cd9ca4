/*
 * A lazily created singleton holds the four home-screen entries as ItemRes values: three tool
 * entries and one install entry, built from the application context's strings and resource ids.
 * Callers read them by index or through the live list.
 */
package mobi.alriro.collagequick.resource;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class HomeResManager implements WBManager {

    private static HomeResManager manager;

    /**
     * The first call builds the list, so CollageQuickApplication.context must already be set;
     * later calls return the same instance.
     */
    public static HomeResManager getInstances() {

        if (manager == null) {
            manager = new HomeResManager();
        }

        return manager;
    }

    /**
     * resList's initializer runs before this body even though it is declared below, so the adds go
     * into a ready list; their order fixes each entry's index.
     */
    private HomeResManager() {
        resList.add(new ItemRes(null, CollageQuickApplication.context.getResources().getString(R.string.home_collage),
                R.drawable.shape_home_collage_bg, R.mipmap.home_collage, ItemRes.Type.COLLAGE));
        resList.add(new ItemRes(null, CollageQuickApplication.context.getResources().getString(R.string.home_template),
                R.drawable.shape_home_template_bg, R.mipmap.home_template, ItemRes.Type.TEMPLATE));
        resList.add(new ItemRes(null, CollageQuickApplication.context.getResources().getString(R.string.home_scrapbook),
                R.drawable.shape_home_scrap_bg, R.mipmap.home_scrapbook, ItemRes.Type.SCRAP));
        resList.add(new ItemRes("SquareQuick", CollageQuickApplication.context.getResources().getString(R.string.install),
                R.drawable.shape_home_ad_bg, R.mipmap.home_ad_squarequick, ItemRes.Type.AD));
    }

    private List<ItemRes> resList = new ArrayList<>();

    @Override
    public boolean isRes(String resPath) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int id) {
        return resList.get(id);
    }

    /**
     * Lookup by path is not supported here and always yields null.
     */
    @Override
    public WBRes getRes(String resPath) {
        return null;
    }

    /**
     * Returns the manager's own list, so a caller's changes alter the entries every later caller
     * sees.
     */
    public List<ItemRes> getResList() {
        return resList;
    }
}
