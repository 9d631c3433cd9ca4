package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Tab strip of the sticker panel: each tab shows the group icon bitmap its adapter gives.
 */
public class StickerPagerTabStrip extends PagerSlidingTabStrip {

    /** An adapter that gives an icon bitmap for each page (null shows an empty tab). */
    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int index);
    }

    public StickerPagerTabStrip(Context context) {
        super(context);
    }

    public StickerPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int position) {
        if (!(adapter instanceof IconTabProvider)) {
            return super.createTab(adapter, position);
        }
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tab.setImageBitmap(((IconTabProvider) adapter).getPageIconResBitmap(position));
        return tab;
    }

    /** Takes the icons off the tabs (the bitmaps belong to the resources) and drops the tabs. */
    @Override
    public void release() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof ImageView) {
                ((ImageView) tab).setImageBitmap(null);
            }
        }
        super.release();
    }
}
