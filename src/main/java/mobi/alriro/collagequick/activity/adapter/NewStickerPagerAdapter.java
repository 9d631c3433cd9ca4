/*
 * Supplies sticker pages to a ViewPager, one fragment for each non-null entry in the shared
 * NewStickerMenuManger. Placeholder entries get the GIPHY fragment and all other entries a grid
 * fragment. The constructor registers for data changes and builds the pages. onDataChanged
 * rebuilds them on the main thread and notifies the pager; mChildCount then makes getItemPosition
 * return POSITION_NONE for the old pages, so the pager recreates them. fragmentList and
 * pageResList share indexes. dispose unregisters the listener and frees bitmaps, leaving a count
 * of 0.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import mobi.alriro.collagequick.tracks.DisposeTack;

import stickertype.StickerType;

import sticker.StickerGroupRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.ADDGIPHYFragment;
import mobi.alriro.collagequick.activity.StickerSelectGridFragment;
import mobi.alriro.collagequick.resource.GiphyPlaceholderRes;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.widget.StickerPagerTabStrip;
import mobi.alriro.lib.resource.WBRes;

public class NewStickerPagerAdapter extends FragmentStatePagerAdapter implements StickerPagerTabStrip.IconTabProvider, NewStickerMenuManger.OnDataChangedListener {

    private NewStickerMenuManger menuManager;
    /**
     * Tracks the page the pager last made primary; it is null until setPrimaryItem runs.
     */
    private Fragment currentFragment;

    private final DisposeTack disposeTack;
    private StickerSelectGridFragment.OnSelectItemListener listener;

    /**
     * Posting to the main looper lets onDataChanged be called from any thread while the lists and
     * pager are touched only on the UI thread.
     */
    private final Handler mainHandler=new Handler(Looper.getMainLooper());


    public NewStickerPagerAdapter(FragmentManager fm, Context context, DisposeTack disposeTask) {
        super(fm);
        disposeTack=disposeTask;
        menuManager = NewStickerMenuManger.getInstance(context);
        menuManager.addOnDataChangedListener(this);
        // Pages are built after registering, so a change reported from then on triggers a rebuild.
        rebuildFragments();
    }

    private final List<StickerSelectGridFragment> fragmentList=new ArrayList<>();
    private final List<WBRes> pageResList=new ArrayList<>();


    private void rebuildFragments(){
        // Both lists are cleared and filled together so the same index names a fragment and its
        // entry.
        fragmentList.clear();
        pageResList.clear();
        int count = menuManager.getCount();
        for (int i = 0; i < count; i++) {
            WBRes res = menuManager.getRes(i);
            // Null entries are skipped, so after a gap the page index no longer equals the menu
            // index. The icon and type lookups below use the entry kept for each page.
            if (null!=res){
                StickerSelectGridFragment fragment;
                 if (res instanceof GiphyPlaceholderRes){
                     fragment=ADDGIPHYFragment.getInstance();
                     fragment.disposeTack=disposeTack;
                 }else {
                     // The grid fragment gets the menu index i, which differs from its page index
                     // once a null entry has been skipped.
                     fragment= StickerSelectGridFragment.getInstance(i,4,disposeTack);
                 }
                // Reapplies a listener set earlier through setOnItemClickListener to the freshly
                // built fragments.
                if (null!=listener){
                    fragment.setOnSelectItemListener(listener);
                }
                fragmentList.add(fragment);
                pageResList.add(res);
            }
        }
    }

    public void dispose(){
        menuManager.removeOnDataChangedListener(this);
        for (StickerSelectGridFragment fragment : fragmentList) {
            // Each fragment frees its bitmaps before the lists are emptied.
            fragment.clearBitmapMemory();
        }
        fragmentList.clear();
        pageResList.clear();
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The primary fragment is recorded before the base class handles it.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // An index outside the page list returns the GIPHY fragment instead of throwing.
        if (position<0|| position>=fragmentList.size()){
            return ADDGIPHYFragment.getInstance();
        }
        return fragmentList.get(position);
    }

  

    @Override
    public Bitmap getPageIconResBitmap(int index) {
        WBRes res = getPageRes(index);
        if (null==res){
            return null;
        }
        return res.getIconBitmap();
    }

    public StickerType getStickerTypeEnum(int index){
        WBRes res=getPageRes(index);
        // instanceof is false for null, so a missing or non-group page yields null.
        if (res instanceof StickerGroupRes){
           return ((StickerGroupRes) res).getTypeEnum();
        }else {
            return null;
        }
    }


    private WBRes getPageRes(int index){
        if (index<0 || index>=pageResList.size()){
            return null;
        }
        return pageResList.get(index);
    }

    public void setOnItemClickListener(StickerSelectGridFragment.OnSelectItemListener listener) {
        this.listener=listener;
        for (StickerSelectGridFragment fragment : fragmentList) {
            fragment.setOnSelectItemListener(listener);
        }
    }

    /**
     * Counts pages still to be reported as gone after a data change. Example: with 5 pages, the
     * first five getItemPosition calls return POSITION_NONE and later calls fall back to the
     * default, POSITION_UNCHANGED.
     */
    private int mChildCount = 0;

    @Override
    public void notifyDataSetChanged() {
        // The count comes from the rebuilt list and must be set before super, because the pager
        // calls getItemPosition during the notification.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if ( mChildCount > 0) {
           -- mChildCount;
             return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }


    @Override
    public void onDataChanged() {
        NewStickerPagerAdapter adapter=this;
        // Rebuild and notify run in one posted task, so the pager never sees the new count before
        // the new lists.
        mainHandler.post(() -> {
            adapter.rebuildFragments();
            adapter.notifyDataSetChanged();
        });
    }


}
