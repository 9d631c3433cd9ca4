package mobi.alriro.newsticker.layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import manager.StickerPagerList;
import manager.StickerList;

import sticker.StickerGroupRes;

import mobi.alriro.newsticker.layout.StickerLayoutFragment;
import mobi.alriro.newsticker.view.StickerPagerSlidingTabStrip;

import stickertype.StickerType;

/**
 * Supplies one StickerLayoutFragment per sticker category to the ViewPager and one icon per tab to
 * the tab strip, both read from the same StickerPagerList by index. Each getItem call builds a
 * fresh StickerList for the category and picks how many grid columns it gets. Only the most
 * recently created fragment is remembered, so dispose() releases just that fragment's adapter.
 */
public class StickerPagerAdapter extends MyFragmentPagerAdapter implements StickerPagerSlidingTabStrip.StickerPagerIconProvider {

    private StickerPagerList resourceList;
    private Context context;
    private StickerLayoutFragment fragment;

    public StickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        resourceList = new StickerPagerList(context, false, true);
    }

    public void dispose(){
        if (fragment != null) {
            fragment.releaseAdapter();
            fragment =null;
        }
    }

    @Override
    public int getCount() {
        return resourceList != null ? resourceList.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        StickerList stickerList;
        stickerList = new StickerList(context, ((StickerGroupRes) resourceList.getRes(position)).getTypeEnum());
        fragment = new StickerLayoutFragment();
        StickerType tempType=((StickerGroupRes) resourceList.getRes(position)).getTypeEnum();
        // For example, EMOJI gets a 4-column grid, and any type not listed here gets 3 columns,
        // which also selects the larger cell size in StickerLayoutAdapter.
        int            tempColumns = (tempType==StickerType.HISTORY||
                tempType==StickerType.SOCIAL||
                tempType==StickerType.ICON_02||
                tempType==StickerType.AMOJI||
                tempType==StickerType.EMOJI||
                tempType==StickerType.CHRISTMAS_3)?4:3;
        fragment.initData(stickerList, tempColumns);
        fragment.setEventListener(null);

        return fragment;
    }





    @Override
    public Bitmap getPageIconResId(int index) {
        // The index must be below getCount, because it reads the same list the pages come from.
        return resourceList.getRes(index).getIconBitmap();
    }
}
