/*
 * Hosts a horizontal Gallery of texture icons with a GalleryPointerView on top, both inflated from
 * one layout into this FrameLayout. Callers set a TextureAdapter first, then size items with
 * setGalleryItemSize, which passes the same sizes to the gallery spacing, the adapter and the
 * pointer. When the gallery selection changes, the selected index is looked up in the adapter's
 * WBManager and reported to the OnChangedListener as a TextureRes. The adapter field is shared
 * state read by both the selection callback and setGalleryItemSize, so both rely on setAdapter
 * having run first.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import util.DensityUtil;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysbackground.color.BackgroundColors;
import mobi.alriro.lib.sysbackground.widget.pointer.GalleryPointerView;

public class TextureGalleryView extends FrameLayout {
    private Context mContext;
    private Gallery mGallery;
    private GalleryPointerView mGalleryPointerView;
    private OnChangedListener onChangedListener;
    private TextureAdapter adapter;

    public TextureGalleryView(Context context) {
        super(context);
        initView(context);
    }

    public TextureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the gallery and the pointer become children of this
     * FrameLayout and can be found by id straight away.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_insta_texture_gallery, this, true);
        mGallery = findViewById(R.id.gallery);
        mGalleryPointerView = findViewById(R.id.pointer);
    }

    /**
     * Keeps the adapter for later use by setGalleryItemSize and the selection callback, then wires
     * it into the gallery. The first selection is BackgroundColors.count / 2, not half of the
     * adapter's count; for example, a count of 20 selects index 10 whatever the texture list
     * holds.
     */
    public void setAdapter(TextureAdapter adapter) {
        this.adapter = adapter;
        mGallery.setAdapter(adapter);
        mGallery.setUnselectedAlpha(1.1f);
        mGallery.setSelection(BackgroundColors.count / 2);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes at or past the manager's count are ignored, and nothing is reported
                // while no listener is set; the listener receives the gallery index unchanged.
                if (onChangedListener != null && i < adapter.manager.getCount()) {
                    onChangedListener.onChanged((TextureRes) adapter.manager.getRes(i), i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Must run after setAdapter, because it calls adapter.setItemSize. The gallery takes the
     * parent's width and itemHeight passed through DensityUtil.dip2px as its height. isPointTop
     * anchors the gallery to the bottom of this frame (otherwise the top), and the same flag goes
     * unchanged to setPointToBottom.
     */
    public void setGalleryItemSize(int itemWidth, int itemHeight, int space, boolean isPointTop) {
        if (isPointTop) {
            mGallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil
                    .dip2px(mContext, itemHeight), Gravity.BOTTOM));
        } else {
            mGallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil
                    .dip2px(mContext, itemHeight), Gravity.TOP));
        }
        mGallery.setSpacing(DensityUtil.dip2px(mContext, space));
        adapter.setItemSize(itemWidth, itemHeight);
        mGalleryPointerView.setItemSize(itemWidth, itemHeight);
        mGalleryPointerView.setPointToBottom(isPointTop);
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * Selects the index directly in the gallery; no range check is made here.
     */
    public void setPointTo(int index) {
        mGallery.setSelection(index);
    }

    public void setPointerColor(int colorId) {
        mGalleryPointerView.setTriangleColor(colorId);
    }

    public void setPointerState(boolean isUsed) {
        mGalleryPointerView.setTriangleState(isUsed);
    }

    public void setPointerVisibility(int visibility) {
        mGalleryPointerView.setVisibility(visibility);
    }

    public interface OnChangedListener {
        void onChanged(TextureRes texture, int position);
    }

    /**
     * Base class for gallery adapters. Subclasses must fill manager, because the selection
     * callback reads its getCount and getRes. setItemSize stores both sizes after
     * DensityUtil.dip2px; they stay 0 until it is called.
     */
    public static abstract class TextureAdapter extends BaseAdapter {

        protected Context context;
        protected int mItemWidth = 0;
        protected int mItemHeight = 0;
        public WBManager manager;

        public TextureAdapter(Context context) {
            this.context = context;
        }

        public void setItemSize(int itemWidth, int itemHeight) {
            mItemWidth = DensityUtil.dip2px(context, itemWidth);
            mItemHeight = DensityUtil.dip2px(context, itemHeight);
        }
    }
}
