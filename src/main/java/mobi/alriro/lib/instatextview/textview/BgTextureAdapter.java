/*
 * The position is each item's only identity: getItem and getItemId return the position itself, and
 * each cell's icon is looked up by that same index.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.view.image.BorderImageView;

/**
 * Feeds the border texture gallery: one icon cell for each BgTextureManager texture.
 */
public class BgTextureAdapter extends TextureGalleryView.TextureAdapter {

    public BgTextureAdapter(Context context) {
        super(context);
        // Stores the instance in the inherited manager field, which getCount and getView read.
        manager = BgTextureManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return manager.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is already a BorderImageView; any other view is
        // replaced.
        BorderImageView imageView = convertView instanceof BorderImageView
                ? (BorderImageView) convertView : new BorderImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A width or height of 0 or less falls back to wrap content.
        imageView.setLayoutParams(new Gallery.LayoutParams(mItemWidth > 0 ? mItemWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                mItemHeight > 0 ? mItemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        // getRes returns null outside 0 to getCount()-1, so position must stay in that range.
        imageView.setImageBitmap(manager.getRes(position).getIconBitmap());
        return imageView;
    }
}
