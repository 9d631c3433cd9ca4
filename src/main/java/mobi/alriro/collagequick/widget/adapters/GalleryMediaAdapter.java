/*
 * Binds a media-store cursor to the cells of a picker grid, each a MyPickerImageView that shows a
 * thumbnail and, when selected, its 1-based order in the selection list. The caller supplies that
 * list through setMediaSelectedList, and updateMediaSelected, setMediaSelected and the release
 * methods change it in place. mPickerImageViewSelected tracks which on-screen views show a
 * selection, so their numbers can be refreshed without a full rebind. Thumbnails come from the
 * shared IconBitmapPool, and a per-holder URI lets late callbacks be recognised and dropped. The
 * grid layout params are shared by all cells, so setItemHeight resizes every cell at once.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;

import util.DensityUtils;

import image.AssetBitmapLoader;
import crop.BitmapCropListener;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.utils.IconBitmapPool;
import mobi.alriro.collagequick.widget.MyPickerImageView;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.widget.PickerImageView;

import mediautils.MediaUriUtils;

public class GalleryMediaAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private int mMaxSelected = 0;
    private int mItemHeight = 0;
    private Context mContext;
    private RelativeLayout.LayoutParams mImageViewLayoutParams;
    private AbsListView.LayoutParams mGridViewLayoutParams;
    private int mMediaType;
    private MediaOptions mMediaOptions;
    private List<MediaItem> mMediaListSelected;
    /**
     * On-screen views that currently show a selection number; bindView, onMovedToScrapHeap and
     * updateMediaSelected keep it in step.
     */
    private List<PickerImageView> mPickerImageViewSelected = new ArrayList<PickerImageView>();
    /**
     * Created on the thread that builds the adapter and used to post the selection-limit toast.
     */
    private Handler handler = new Handler();
    private IconBitmapPool iconBitmapPool;
    /**
     * Every holder made by newView, so release can recycle all of their thumbnails.
     */
    private List<ViewHolder> holderList;

    public GalleryMediaAdapter(Context context, Cursor c, int flag, int mediaType, int maxSelected, MediaOptions mediaOptions) {
        // Delegates with no pre-selected items; the selection list itself is set through
        // setMediaSelectedList.
        this(context, c, flag, null, mediaType, maxSelected, mediaOptions);
    }

    public GalleryMediaAdapter(Context context, Cursor c, int flag, List<MediaItem> mediaAddeds, int mediaType, int maxSelected, MediaOptions mediaOptions) {
        super(context, c, flag);
        mContext = context;
        mMediaType = mediaType;
        mMediaOptions = mediaOptions;
        // Cells are a quarter of the screen width, whatever the column count. Example: 1080px wide
        // gives 270px cells.
        int ItemImageViewSize = DensityUtils.getScreenWidth(context) / 4;
        mImageViewLayoutParams = new RelativeLayout.LayoutParams(ItemImageViewSize, ItemImageViewSize);
        mMaxSelected = maxSelected;
        mGridViewLayoutParams = new AbsListView.LayoutParams(ItemImageViewSize, ItemImageViewSize);
        iconBitmapPool = IconBitmapPool.getSingleton();
        holderList = new ArrayList<ViewHolder>();
    }

    /**
     * Clears the whole selection when mMediaOptions.canSelectMultiPhoto() (type 1) or canSelectMultiVideo() (type 2) is false, and
     * returns true only in that case. Other types never clear.
     */
    private boolean syncMediaSelectedAsOptions() {
        switch (mMediaType) {
            case MediaItem.PHOTO:
                if (!mMediaOptions.canSelectMultiPhoto()) {
                    mMediaListSelected.clear();
                    return true;
                }
                break;
            case MediaItem.VIDEO:
                if (!mMediaOptions.canSelectMultiVideo()) {
                    mMediaListSelected.clear();
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final Uri uri;
        // Photo mode reads an image URI from the current row; any other media type reads a video
        // URI.
        if (mMediaType == MediaItem.PHOTO) {
            uri = MediaUriUtils.getImageUri(cursor);
        } else {
            uri = MediaUriUtils.getVideoUri(cursor);
        }
        // number is the 1-based index of the first selection entry with this URI, or 0 when there
        // is none; for example, the third entry gives 3.
        int number = 0;
        if (mMediaListSelected != null) {
            for (int i = 0; i < mMediaListSelected.size(); i++) {
                if (mMediaListSelected.get(i).getUriOrigin().equals(uri)) {
                    number = i + 1;
                    break;
                }
            }
        }
        holder.imageView.setSelected(number > 0);
        holder.imageView.setNumber(number);
        holder.imageView.setUri(uri);
        // Keeps the tracked set matching what this recycled view now shows; the contains check
        // stops a view from being added twice when it is rebound.
        if (number > 0) {
            if (!mPickerImageViewSelected.contains(holder.imageView)) {
                mPickerImageViewSelected.add(holder.imageView);
            }
        } else {
            mPickerImageViewSelected.remove(holder.imageView);
        }
        holder.imageView.invalidate();

        // When this view already shows the bitmap for this URI, loading is skipped and only the
        // selection state above is refreshed.
        if (uri.equals(holder.showUri) && holder.imageView.isShowBitmap()) {
            return;
        }
        // When the pool caches, the old bitmap is only detached; otherwise it is recycled through
        // AssetBitmapLoader.
        if (iconBitmapPool.isCache()) {
            holder.imageView.setImageBitmap(null);
        } else {
            AssetBitmapLoader.recycle(holder.imageView);
        }
        holder.imageView.setImageResource(R.drawable.shape_gallery_default);
        // showUri is set before the request, so the callback can drop a result for a URI this
        // recycled view no longer shows.
        holder.showUri = uri;
        boolean loading = iconBitmapPool.getBitmap(context, uri, new BitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                if (holder.showUri == null || !holder.showUri.equals(uri)) {
                    return;
                }
                // A null or recycled result shows the failure image instead of the thumbnail.
                if (null == bitmap || bitmap.isRecycled()) {
                    holder.imageView.setImageResource(R.mipmap.img_pic_fail);
                } else {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
        });

        // A true return from getBitmap rebinds the whole grid.
        if (loading) {
            notifyDataSetChanged();
        }
    }

    public List<MediaItem> getMediaSelectedList() {
        return mMediaListSelected;
    }

    public int getMaxSelected() {
        return mMaxSelected;
    }

    /**
     * Requires a selection list to have been set through setMediaSelectedList; the same holds for
     * isSelected and updateMediaSelected.
     */
    public boolean hasSelected() {
        return mMediaListSelected.size() > 0;
    }

    /**
     * Matches on the original URI rather than on MediaItem equality; a null URI is never selected.
     */
    public boolean isSelected(Uri uri) {
        if (null == uri) return false;

        for (MediaItem item : mMediaListSelected) {
            if (item.getUriOrigin().equals(uri)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        final View view = View.inflate(mContext, R.layout.item_gallery_media, null);
        // Padding of 4 raw pixels on every side.
        view.setPadding(4, 4, 4, 4);
        holder.imageView = (MyPickerImageView) view.findViewById(R.id.thumbnail);
        holder.selected = (FrameLayout) view.findViewById(R.id.layout_selected);
        holder.numSelected = (TextView) view.findViewById(R.id.num_selected);
        // The image and the overlay fill the cell; the cell itself takes the shared grid params,
        // so a later setItemHeight also resizes it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.imageView.setLayoutParams(params);
        holder.selected.setLayoutParams(params);
        view.setLayoutParams(mGridViewLayoutParams);
        view.setTag(holder);
        holderList.add(holder);
        return view;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // A view leaving the screen stops counting as a shown selection; bindView adds it back
        // when it is bound to a selected item.
        PickerImageView imageView = (PickerImageView) view.findViewById(R.id.thumbnail);
        mPickerImageViewSelected.remove(imageView);
    }

    /**
     * Clears the tracked views, recycles the thumbnail of every holder ever created and forgets
     * those holders; the selection list is left as it is.
     */
    public void release() {
        mPickerImageViewSelected.clear();
        for (ViewHolder holder : holderList) {
            AssetBitmapLoader.recycle(holder.imageView);
        }
        holderList.clear();
    }

    public void releaseSelectedList(Uri uri) {
        if (mMediaListSelected != null) {
            // Walks backwards so a removal does not shift entries not yet checked; every entry
            // with this URI is removed, not just the first.
            for (int i = mMediaListSelected.size() - 1; i >= 0; i--) {
                if (mMediaListSelected.get(i).getUriOrigin().equals(uri)) {
                    mMediaListSelected.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void releaseSelectedListAll() {
        if (mMediaListSelected != null)
            mMediaListSelected.clear();
        notifyDataSetChanged();
    }

    public void setItemHeight(int height) {
        // An unchanged height returns early to avoid a rebind; the width is set to the height, so
        // cells stay square.
        if (height == mItemHeight) {
            return;
        }

        mItemHeight = height;
        mImageViewLayoutParams.height = height;
        mImageViewLayoutParams.width = height;
        mGridViewLayoutParams.height = height;
        mGridViewLayoutParams.width = height;
        notifyDataSetChanged();
    }

    /**
     * In single-select modes the earlier selection is cleared first, so the item replaces it; an
     * item already in the list is not added again, and no rebind follows.
     */
    public void setMediaSelected(MediaItem item) {
        syncMediaSelectedAsOptions();

        if (!mMediaListSelected.contains(item)) {
            mMediaListSelected.add(item);
        }
    }

    public void setMediaSelectedList(List<MediaItem> mediaAddeds) {
        // The list is kept by reference, so every change the adapter makes is seen by the caller's
        // list.
        this.mMediaListSelected = mediaAddeds;
        notifyDataSetChanged();
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public void setMaxSelected(int maxSelected) {
        mMaxSelected = maxSelected;
    }

    public void setOnSelectedClickListener(OnSelectedClickListener onSelectedClickListener) {
        this.selectedClickListener = onSelectedClickListener;
    }

    public boolean isSelected(MediaItem item) {
        return mMediaListSelected.contains(item);
    }

    public class ViewHolder {
        MyPickerImageView imageView;
        FrameLayout selected;
        TextView numSelected;
        Uri showUri;
    }

    private OnSelectedClickListener selectedClickListener;

    public interface OnSelectedClickListener {
        void selectedClick(Uri uri);
    }

    /**
     * Toggles the item. Removing it renumbers the other visible selections. Adding it is refused
     * once mMaxSelected items are selected.
     */
    public void updateMediaSelected(MediaItem item, PickerImageView imageView) {
        if (mMediaListSelected.contains(item)) {
            mMediaListSelected.remove(item);
            imageView.setSelected(false);
            ((MyPickerImageView) imageView).setUri(null);
            mPickerImageViewSelected.remove(imageView);

            // renumber the remaining selected views by their position in the selection list
            for (PickerImageView selectedView : mPickerImageViewSelected) {
                // i restarts at 1 for each view and advances over every entry, so a view whose URI
                // matches the entry at index 2 gets the number 3.
                int i = 1;
                MyPickerImageView myImageView = (MyPickerImageView) selectedView;
                Uri uri = myImageView.getUri();

                for (MediaItem selectedItem : mMediaListSelected) {

                    if (selectedItem.getUriOrigin().equals(uri)) {
                        myImageView.setNumber(i);
                        myImageView.invalidate();
                    }
                    ++i;
                }
            }
        } else {
            if (mMediaListSelected.size() < mMaxSelected) {
                // When single-select mode has just cleared the list, every view that showed the
                // earlier selection is unselected and untracked as well.
                if (syncMediaSelectedAsOptions()) {
                    for (PickerImageView oldImageView : mPickerImageViewSelected) {
                        oldImageView.setSelected(false);
                    }
                    mPickerImageViewSelected.clear();
                }

                mMediaListSelected.add(item);
                imageView.setSelected(true);
                mPickerImageViewSelected.add(imageView);
            } else if (mMediaListSelected.size() >= mMaxSelected) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Please select " + mMaxSelected + " photo only.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Runs on every path. After a removal or a refusal, indexOf returns -1, so the number is
        // 0; after an add, it is the item's 1-based position. The view's URI is set back to the
        // item's URI even after the removal branch cleared it.
        int number = mMediaListSelected.indexOf(item) + 1;
        MyPickerImageView myImageView = (MyPickerImageView) imageView;
        myImageView.setNumber(number);
        myImageView.setUri(item.getUriOrigin());
        myImageView.invalidate();
    }

}
