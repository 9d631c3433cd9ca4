/*
 * Fills a grid with the sticker store's banner categories from a MenuManager, each shown as a
 * banner bitmap with a lock icon whose visibility follows UnlockChecker for the category key.
 * getView inflates a cell through newView only when there is no recycled view, then bindView fills
 * it from the holder stored in the view's tag. Every holder made is also kept in holderList so
 * onDestroy can release each image through AssetBitmapLoader.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import util.DensityUtils;

import util.UnlockChecker;

import mobi.alriro.newsticker.resources.manager.MenuManager;

import image.AssetBitmapLoader;

import mobi.alriro.newsticker.resources.res.BannerRes;

import mobi.alriro.newsticker.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.newsticker.activity.StickerActivity;

/**
 * GridView adapter over the sticker store categories (MenuManager). Each created view's holder is kept so onDestroy can
 * release its bitmap.
 */
public class SelectStickersAdapter extends BaseAdapter {
    private class ViewHolder{
        public ImageView imageView;
        public ImageView imgLock;
    }
    private MenuManager manager;
    private Context context;

    /**
     * Grows by one per inflated cell and is never pruned, so it holds every holder the grid has
     * created.
     */
    private List<ViewHolder> holderList = new ArrayList<>();
    public SelectStickersAdapter(Context context,boolean hasBuy) {
        manager = new MenuManager(context,hasBuy, false);
        this.context = context;
    }

    /**
     * Checks the key against the unlock category of StickerActivity; a true result hides the lock
     * overlay.
     */
    private boolean isUnlock(String matKey) {
        return  UnlockChecker.isUnlocked(context, StickerActivity.unlockCategory,matKey);
    }

    public void bindView(View view, int position) {


        ViewHolder holder = (ViewHolder) view.getTag();
        // Releases the bitmap left from the cell's previous position before a new one is set,
        // since grid views are reused.
        AssetBitmapLoader.release(holder.imageView );

        BannerRes group = (BannerRes) manager.getRes(position);

        if(position < manager.getCount()) {
            Bitmap bitmap = ((BannerRes) manager.getRes(position)).getLocalImageBitmap();
            holder.imageView.setImageBitmap(bitmap);
        }
         // INVISIBLE rather than GONE keeps the lock's space in the cell layout.
         if (isUnlock(group.getTypeEnum().getKey())) {
             holder.imgLock.setVisibility(View.INVISIBLE);
         } else {
             holder.imgLock.setVisibility(View.VISIBLE);
         }

    }

    @Override
    public int getCount() {
        return manager.getCount();
    }

    public Object getItem(int i) {
        return manager.getRes(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public StickerTypeEnum getStickerTypeEnum(int i){
        return ((BannerRes) manager.getRes(i)).getTypeEnum();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = newView(viewGroup);
        }
        bindView(view, i);
        return view;
    }

    public View newView(ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        holderList.add(holder);
        View view = View.inflate(context, R.layout.item_select_stickers, null);
        holder.imageView = (ImageView) view.findViewById(R.id.select_stickers_img);
        holder.imgLock = (ImageView) view.findViewById(R.id.ad_lock);
        int imagePadding ;
        int gridItemSize ;
        // Cell width is half of the screen width minus gridPadding, and the image height is five
        // eighths of that width using integer division. Example at 1080px and density 3 on a
        // normal screen: imagePadding 30, gridPadding 180, gridItemSize (1080 - 180) / 2 = 450,
        // height 450 / 8 * 5 = 56 * 5 = 280. The outer cell is then 450 + 60 = 510 by 280 + 60 =
        // 340.
        if(SysConfig.isMinScreen()) {
            imagePadding = DensityUtils.dp2px(context, 5);
            int gridPadding = DensityUtils.dp2px(context, 30);
            gridItemSize = (DensityUtils.getScreenWidth(CollageQuickApplication.context) - gridPadding) / 2;
        }else{
            imagePadding = DensityUtils.dp2px(context, 10);
            int gridPadding = DensityUtils.dp2px(context, 60);
            gridItemSize = (DensityUtils.getScreenWidth(CollageQuickApplication.context) - gridPadding) / 2;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(gridItemSize, gridItemSize / 8 * 5);
        layoutParams.topMargin = imagePadding;
        layoutParams.bottomMargin = imagePadding;
        // No right margin is set, while the outer cell size below adds imagePadding twice to each
        // dimension.
        layoutParams.leftMargin = imagePadding;

        AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams((gridItemSize + imagePadding * 2), (gridItemSize / 8 * 5 + imagePadding * 2));
        holder.imageView.setLayoutParams(layoutParams);
        // bindView reads the holder back from this tag.
        view.setTag(holder);
        view.setLayoutParams(layoutParams1);

        return view;
    }

    public void onDestroy(){
        for (ViewHolder holder:holderList) {
            AssetBitmapLoader.release(holder.imageView);
        }
    }
}
