package mobi.alriro.lib.sysbackground.widget.colorgallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;

import colorpicker.OnColorChangeListener;
import mobi.alriro.lib.sysbackground.color.ColorAdapter;
import mobi.alriro.lib.sysbackground.color.SysColors;
import mobi.alriro.lib.sysbackground.color.TextColorAdapter;
import mobi.alriro.lib.sysbackground.widget.pointer.GalleryPointerView;

/**
 * A horizontal gallery of the SysColors colours with a pointer over the centred one. Moving the
 * gallery reports the centred colour to the OnColorChangeListener. Sized with setGalleryItemSize
 * (or setGalleryStyle): the last flag picks the text colour list, whose first entry is "clear"
 * (reported as transparent), over the plain colour list.
 */
public class TextColorGalleryView extends FrameLayout {
    private final Gallery gallery;
    private final GalleryPointerView pointerView;
    private OnColorChangeListener listener;
    private boolean isTextColor = true;

    public TextColorGalleryView(Context context) {
        this(context, null);
    }

    public TextColorGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gallery = new Gallery(context);
        gallery.setUnselectedAlpha(1.1f);
        addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointerView = new GalleryPointerView(context);
        addView(pointerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onColorChanged(isTextColor && position == 0 ? Color.TRANSPARENT
                            : SysColors.getColor(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setGalleryItemSize(30, 30, 0, true, true);
    }

    /**
     * Item size and spacing in dp; isPointTop puts the gallery at the bottom with the pointer
     * above it pointing down.
     */
    public void setGalleryItemSize(int itemWidth, int itemHeight, int space, boolean isPointTop, boolean isTextColor) {
        this.isTextColor = isTextColor;
        float density = getResources().getDisplayMetrics().density;
        int selected = gallery.getSelectedItemPosition();
        if (isTextColor) {
            TextColorAdapter adapter = new TextColorAdapter(getContext());
            adapter.setItemSize(itemWidth, itemHeight);
            gallery.setAdapter(adapter);
        } else {
            ColorAdapter adapter = new ColorAdapter(getContext());
            adapter.setItemSize(itemWidth, itemHeight);
            gallery.setAdapter(adapter);
        }
        gallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (itemHeight * density),
                isPointTop ? Gravity.BOTTOM : Gravity.TOP));
        gallery.setSpacing((int) (space * density));
        if (selected >= 0) {
            gallery.setSelection(selected);
        }
        pointerView.setItemSize(itemWidth, itemHeight);
        pointerView.setPointToBottom(isPointTop);
    }

    public void setGalleryStyle(int itemWidth, int itemHeight, int space, boolean isPointTop, boolean isTextColor) {
        setGalleryItemSize(itemWidth, itemHeight, space, isPointTop, isTextColor);
    }

    public void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Centres the colour at this position; a position outside the list is ignored. */
    public void setPointTo(int position) {
        if (position >= 0 && position < SysColors.length) {
            gallery.setSelection(position);
        }
    }

    public void setPointerState(boolean isUsed) {
        pointerView.setTriangleState(isUsed);
    }

    public void setPointerVisibility(int visibility) {
        pointerView.setVisibility(visibility);
    }
}
