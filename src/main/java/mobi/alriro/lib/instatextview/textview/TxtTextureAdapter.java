/*
 * Feeds the texture gallery with one icon cell for each entry of the TextTextureManager instance.
 * The manager is assigned in the constructor, so getCount and getView read the same list that the
 * selection callback in TextureGalleryView uses. Cells are recycled through a ViewHolder kept as
 * the view's tag. Each bound cell shows only the BorderImageView, filled with that resource's icon
 * bitmap.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.DensityUtil;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.systextlib.src.TextTextureManager;
import mobi.alriro.lib.view.image.BorderImageView;
import mobi.alriro.lib.view.image.NiceImageView;

public class TxtTextureAdapter extends TextureGalleryView.TextureAdapter {

    public TxtTextureAdapter(Context context) {
        super(context);
        manager = TextTextureManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return manager.getCount();
    }

    /**
     * Both getItem and getItemId return the position itself; the TextureRes is reached through
     * manager.getRes instead.
     */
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
        ViewHolder holder;
        // A cell is inflated only when the gallery passes no view to reuse; otherwise the holder
        // cached in the tag saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_insta_gallery_text_color, parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.topImageView = convertView.findViewById(R.id.top_image_view);
            holder.bottomImageView = convertView.findViewById(R.id.bottom_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions at or past getCount leave the cell exactly as it was inflated or recycled. For
        // every bound cell the top and bottom images are hidden and only the main image is shown.
        if (position < manager.getCount()) {
            Bitmap bitmap = ((TextureRes) manager.getRes(position)).getIconBitmap();
            holder.topImageView.setVisibility(View.GONE);
            holder.bottomImageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageBitmap(bitmap);
        }
        return convertView;
    }

    public class ViewHolder {
        private BorderImageView imageView;
        private NiceImageView topImageView;
        private NiceImageView bottomImageView;
    }


    /**
     * Uses the same conversion as TextureAdapter.setItemSize and stores both results in the
     * inherited fields.
     */
    @Override
    public void setItemSize(int itemWidth, int itemHeight) {
        mItemWidth = DensityUtil.dip2px(context, itemWidth);
        mItemHeight = DensityUtil.dip2px(context, itemHeight);
    }
}
