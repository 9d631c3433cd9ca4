package mobi.alriro.newsticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import mobi.alriro.collagequick.widget.PagerSlidingTabStrip;

/**
 * Tab strip of the full-screen sticker picker: each tab shows the category icon its pager
 * adapter gives.
 */
public class StickerPagerSlidingTabStrip extends PagerSlidingTabStrip {

    /** A pager adapter that gives the icon bitmap of each page. */
    public interface StickerPagerIconProvider {
        Bitmap getPageIconResId(int index);
    }

    public StickerPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public StickerPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int position) {
        if (!(adapter instanceof StickerPagerIconProvider)) {
            return super.createTab(adapter, position);
        }
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tab.setImageBitmap(((StickerPagerIconProvider) adapter).getPageIconResId(position));
        return tab;
    }

    /** Drops the tabs before the strip is bound to a new adapter. */
    public void clearTabs() {
        release();
    }
}
