/*
 * Abstract base for managers of image-resource lists: a subclass fills resList in initList, which
 * the constructor calls, and the base serves items by index or by exact name and reports item
 * width, height and roundness.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.manager.WBManager;

public abstract class HomeBottomManager implements WBManager {

    protected Context context;

    protected List<WBImageRes> resList = new ArrayList<>();

    protected int itemWidth;
    protected int itemHeight;
    protected boolean isItemRound;

    /**
     * initList runs inside this constructor, before any subclass field initializers run, so it
     * must not rely on subclass fields having their declared values.
     */
    public HomeBottomManager(Context context){
        initList(context);
    }

    abstract void initList(Context context);

    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBImageRes getRes(int id) {
        return resList.get(id);
    }

    @Override
    public WBImageRes getRes(String name) {
        // A linear scan returns the first item whose name compares equal, or null when none
        // matches.
        for (int i = 0;i<resList.size();i++){
            WBImageRes r = resList.get(i);
            if(r.getName().compareTo(name)==0){
                return r;
            }
        }
        return null;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public boolean isItemRound() {
        return isItemRound;
    }
}
