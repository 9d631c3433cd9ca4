package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Tab strip of the garden (scene) sticker panel: each tab shows the icon its adapter gives from
 * resources.
 */
public class GardenTabStrip extends PagerSlidingTabStrip {

    /** An adapter that names a drawable or mipmap icon for each page. */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    public GardenTabStrip(Context context) {
        super(context);
    }

    public GardenTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int position) {
        if (!(adapter instanceof IconTabProvider)) {
            return super.createTab(adapter, position);
        }
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tab.setImageResource(((IconTabProvider) adapter).getPageIconResId(position));
        return tab;
    }
}
