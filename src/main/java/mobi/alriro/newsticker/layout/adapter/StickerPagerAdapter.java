package mobi.alriro.newsticker.layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import mobi.alriro.newsticker.layout.StickerLayoutFragment;
import mobi.alriro.newsticker.resources.manager.MenuManager;
import mobi.alriro.newsticker.resources.manager.StickerManager;
import mobi.alriro.newsticker.resources.res.BannerRes;
import mobi.alriro.newsticker.type.StickerTypeEnum;
import mobi.alriro.newsticker.view.StickerPagerSlidingTabStrip;

/**
 * Supplies one StickerLayoutFragment per sticker category to the ViewPager and one icon per tab to
 * the tab strip, both read from the same StickerPagerList by index. Each getItem call builds a
 * fresh StickerList for the category and picks how many grid columns it gets. Only the most
 * recently created fragment is remembered, so dispose() releases just that fragment's adapter.
 */
public class StickerPagerAdapter extends FragmentPagerAdapter implements StickerPagerSlidingTabStrip.StickerPagerIconProvider {

    private MenuManager resourceList;
    private Context context;
    private StickerLayoutFragment fragment;

    public StickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        resourceList = new MenuManager(context, false, true);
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
        StickerManager stickerList;
        stickerList = new StickerManager(context, ((BannerRes) resourceList.getRes(position)).getTypeEnum());
        fragment = new StickerLayoutFragment();
        StickerTypeEnum tempType=((BannerRes) resourceList.getRes(position)).getTypeEnum();
        // For example, EMOJI gets a 4-column grid, and any type not listed here gets 3 columns,
        // which also selects the larger cell size in StickerLayoutAdapter.
        int            tempColumns = (tempType==StickerTypeEnum.HISTORY||
                tempType==StickerTypeEnum.SOCIAL||
                tempType==StickerTypeEnum.ICON_02||
                tempType==StickerTypeEnum.AMOJI||
                tempType==StickerTypeEnum.EMOJI||
                tempType==StickerTypeEnum.CHRISTMAS_3)?4:3;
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
