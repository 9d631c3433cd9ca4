/*
 * Builds one shared registry of fifteen scrap resources on the first getInstance call. Each scrap
 * is read eagerly from an asset JSON file named scrap/scrap_N.json, whose N is also its image
 * number. Callers then fetch a scrap by its one-based number through getScrap, and getCount
 * reports the list size.
 */
package collage.scrap;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ScrapManager implements WBManager {

    private List scraps;
    private Context context;
    /**
     * Created once and kept for the process; the context passed to the first getInstance call is
     * the one every scrap holds, and contexts passed on later calls are ignored.
     */
    private static ScrapManager instance;


    private ScrapManager(Context context) {
        this.context = context;
        scraps = new ArrayList();

        // A scrap's position in the list is its number minus one, which getScrap relies on, so
        // these entries must stay in ascending order.
        scraps.add(createScrap(context,"scrap_1","scrap/scrap_1.json",1));
        scraps.add(createScrap(context,"scrap_2","scrap/scrap_2.json",2));
        scraps.add(createScrap(context,"scrap_3","scrap/scrap_3.json",3));
        scraps.add(createScrap(context,"scrap_4","scrap/scrap_4.json",4));
        scraps.add(createScrap(context,"scrap_5","scrap/scrap_5.json",5));
        scraps.add(createScrap(context,"scrap_6","scrap/scrap_6.json",6));
        scraps.add(createScrap(context,"scrap_7","scrap/scrap_7.json",7));
        scraps.add(createScrap(context,"scrap_8","scrap/scrap_8.json",8));
        scraps.add(createScrap(context,"scrap_9","scrap/scrap_9.json",9));
        scraps.add(createScrap(context,"scrap_10","scrap/scrap_10.json",10));
        scraps.add(createScrap(context,"scrap_11","scrap/scrap_11.json",11));
        scraps.add(createScrap(context,"scrap_12","scrap/scrap_12.json",12));
        scraps.add(createScrap(context,"scrap_13","scrap/scrap_13.json",13));
        scraps.add(createScrap(context,"scrap_14","scrap/scrap_14.json",14));
        scraps.add(createScrap(context,"scrap_15","scrap/scrap_15.json",15));

    }

    public static ScrapManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScrapManager(context);
        }
        return instance;
    }

    /**
     * Key 0 is treated as 1; any other key outside 1 to 15 makes ArrayList.get throw
     * IndexOutOfBoundsException. For example, key 15 reads index 14.
     */
    public ScrapRes getScrap(int key) {
        if (key == 0) {
            key = 1;
        }
        return (ScrapRes) scraps.get(key - 1);

    }


    protected ScrapRes createScrap(Context context, String name,String layoutPath,int imageNumber){
        ScrapRes scrapRes=new ScrapRes();
        scrapRes.setContext(context);
        scrapRes.setImageNumber(imageNumber);
        // Context and layout path must be set before loadDataFromFile, which reads both to open
        // the asset.
        scrapRes.setLayoutPath(layoutPath);
        scrapRes.loadDataFromFile();
        scrapRes.setIconType(WBRes.LocationType.ASSERT);
        return scrapRes;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public int getCount() {
        return scraps.size();
    }

    @Override
    public WBRes getRes(int i) {
        return null;
    }
}
