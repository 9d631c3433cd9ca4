/*
 * Builds the full-screen sticker picker. It inflates its layout, links a ViewPager of sticker
 * pages to a sliding tab strip, shows a background loaded from assets and, when the host uses a
 * title bar, pads a status-bar strip. The context must be a FragmentActivityTemplate, because the
 * pager adapter needs its fragment manager; any other context fails with a ClassCastException
 * during construction. Callers then wire the back button, jump to a page or set the title font.
 */
package mobi.alriro.newsticker.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import util.DensityUtils;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.newsticker.R;
import mobi.alriro.newsticker.layout.adapter.StickerPagerAdapter;
import mobi.alriro.newsticker.view.StickerPagerSlidingTabStrip;

import bitmap.BitmapUtils;

public class StickerLayout extends FrameLayout {

    private FrameLayout backButton;
    private ImageView bgImage;
    private ViewPager pager;
    private StickerPagerAdapter pagerAdapter;
    StickerPagerSlidingTabStrip tabStrip;
    private TextView titleView;
    private Context context;

    public StickerLayout(@NonNull Context context) {
        this(context,null);
    }

    public StickerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StickerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int mdefStyleAttr) {
        super(context, attrs, mdefStyleAttr);
        this.context=context;
        initViews();
        // Must follow initViews, because the status bar view only exists once the layout has been
        // inflated.
        applyStatusBarPadding();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_sticker, this, true);
        backButton = (FrameLayout) findViewById(R.id.btn_back_sticker);
        bgImage = (ImageView) findViewById(R.id.sticker_bg);
        pager = (ViewPager) findViewById(R.id.sticker_pager);
        tabStrip = (StickerPagerSlidingTabStrip) findViewById(R.id.sticker_bar);
        tabStrip.setTabPaddingLeftRight(2);
        if (pagerAdapter != null) {
            pagerAdapter.dispose();
            pagerAdapter = null;
            tabStrip.clearTabs();
        }

        pagerAdapter = new StickerPagerAdapter(getMyContext().getSupportFragmentManager(), getMyContext());
        pager.setAdapter(pagerAdapter);
        // The tab strip reads its pages from the pager, so the adapter has to be set on the pager
        // first.
        tabStrip.setViewPager(pager);
        // Setting even a null click listener makes this view clickable, so touches on the picker
        // are consumed and don't reach views beneath it.
        setOnClickListener(null);
        loadBackground();
        // Assigned here so that setTitleTypeface works as soon as the constructor returns.
        titleView=findViewById(R.id.title_sticker);
    }

    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }

    public void loadBackground() {
        // The image is read from the app's assets by path, not from drawable resources.
        Bitmap bg = BitmapUtils.loadAssetBitmap(getResources(), "bg/blur.jpg", 2);
        bgImage.setImageBitmap(bg);
    }

    protected void applyStatusBarPadding() {
        if (FragmentActivityTemplate.isTitleBar) {
            FrameLayout statusBar = (FrameLayout) findViewById(R.id.status_bar);
            statusBar.setVisibility(VISIBLE);
            // The top padding equals the system status bar height, so the strip's content starts
            // below the status bar.
            statusBar.setPadding(0, DensityUtils.getStatusBarHeight(context), 0, 0);
        }
    }



    public void setBackClickListener(View.OnClickListener l) {
        backButton.setOnClickListener(l);
    }

    /**
     * The index refers to a page of the pager adapter, one per sticker category.
     */
    public void setPagerItem(int i) {
        pager.setCurrentItem(i);
    }

    public void setTitleTypeface(Typeface tf) {
        titleView.setTypeface(tf);
    }

}
