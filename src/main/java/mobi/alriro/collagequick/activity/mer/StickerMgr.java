/*
 * Runs a sticker picker panel. showSticker fills an ordered map of folder names to image counts,
 * then posts the building of a pager adapter with one three-column grid fragment per folder. Each
 * fragment generates numbered image URLs and shows them as thumbnails. A tap passes the URL to
 * addGarden through disposeTack: the image is taken from local storage if it is already there, or
 * else downloaded with Glide and saved as PNG, then wrapped as a PipMaterial and given to the
 * activity. ini must run first because every other method uses the views it looks up.
 */
package mobi.alriro.collagequick.activity.mer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.material.PipMaterial;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import mobi.alriro.ffplayerlib.player.AppContext;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import util.DensityUtils;
import util.NetworkUtil;

import factory.MediaItemFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.widget.GardenTabStrip;

import com.bumptech.glide.request.target.CustomTarget;
import mobi.alriro.collagequick.utils.ServerHosts;

public class StickerMgr extends ViewManager{
    private ViewPager viewPager;
    private GardenTabStrip tab;
    private View stickerRoot;
    /**
     * Folder name to number of stickers in it; null until the first showSticker. Insertion order
     * fixes the page order, which must match the order of stickerIcons.
     */
    private LinkedHashMap<String, Integer> folders ;

    public StickerMgr(CollageActivityX activity) {
        super(activity);
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter implements
            GardenTabStrip.IconTabProvider {
        private final List<Fragment> fragmentList = new ArrayList<>();
        /**
         * Indexed by page position, so it needs at least as many entries as folders has, in the
         * same order.
         */
        private int[] stickerIcons = new int[]{R.mipmap.img_cloud, R.mipmap.img_branche, R.mipmap.img_flower,
                                                R.mipmap.img_butterflie, R.mipmap.img_grass, R.mipmap.img_stone, R.mipmap.img_peacock};

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            // Reads folders, so the adapter can only be built after showSticker has filled the
            // map.
            for (Map.Entry en : folders.entrySet()){
                fragmentList.add(new ImageListFragment()
                        .setFolderName((String) en.getKey())
                        .setSize((int)en.getValue())
                        .setScenesSelect(new ScenesSelect() {
                            @Override
                            public void onSelect(final String uri) {
                                // backSticker is posted to the pager so it runs on the UI thread.
                                // It is queued as soon as addGarden returns, so the panel starts
                                // hiding while a download may still be pending.
                                disposeTack.execute(() -> {
                                    addGarden(uri);
                                    viewPager.post(() -> backSticker());
                                });
                            }
                        } ));
            }
        }


        public void addGarden(String url){
            // The local path mirrors the remote one: the fixed host prefix is cut from the URL and
            // the rest is appended to storageDir, so a URL ending in
            // "sticker/nature_garden/sticker_02_flower/05.webp" is stored under that same relative
            // path.
            String newFileName = new StringBuffer(AppContext.storageDir).append(url.replace("https://assets.example/", "")).toString();
            File newFile = new File(newFileName);
            MediaPath path = new MediaPath(newFileName, MediaPath.MediaType.IMAGE);
            path.setLocationType(MediaPath.LocationType.SDCARD);
            path.setOnlineUri(url);

            // An existing file is reused as it is, with no check of its content.
            if ((newFile.exists())) {
                PipMaterial pip = MediaItemFactory.createPipMaterial(path, 3*1000);
                popArt.addGarden(pip);
            } else {
                // The dialog is shown on the main thread, and the success and failure callbacks
                // each dismiss it.
                popArt.runInMainAndRepaint(() -> popArt.showProcessDialog(R.string.downloading));
                downloadImage(popArt, url, newFileName,
                        () -> {
                            popArt.runInMainAndRepaint(() -> popArt.dismissProcessDialog());
                            PipMaterial pip = MediaItemFactory.createPipMaterial(path, 3*1000);
                            popArt.addGarden(pip);
                        },
                        () -> popArt.runInMainAndRepaint(() -> {
                            Toast.makeText(popArt, R.string.download_fail,Toast.LENGTH_SHORT).show();
                            popArt.dismissProcessDialog();
                        }));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public int getPageIconResId(int position) {
            return stickerIcons[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs are drawn from getPageIconResId, so no text title is given.
            return null;
        }
    }

    /**
     * Glide decodes the image into a square bound chosen by memory tier, from the address
     * ServerHosts.map returns. On success the bitmap is written to savePath, and complete or fail
     * runs once the write ends. On load failure only fail runs.
     */
    public static void downloadImage(Context context, String url, String savePath, Runnable complete, Runnable fail) {
        // The low-memory check comes last, so a device flagged both middle and low gets 540, not
        // 720.
        int size = 960;
        if(CollageQuickApplication.isMiddleMemoryDevice)
            size = 720;
        if(CollageQuickApplication.isLowMemoryDevice)
            size = 540;
        Glide
                .with(context)
                .asBitmap()
                .override(size, size)
                .load(ServerHosts.map(url))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        saveImageToExternalStorage(resource, savePath, complete, fail);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        fail.run();
                    }

                    // Nothing to release, because the bitmap is only used inside onResourceReady.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }


    /**
     * A fresh adapter is made each time the panel opens, so its pages are rebuilt. With no network
     * a toast is shown, but the panel still opens.
     */
    private void resetScenesAdapter() {
        StickerMgr.TabPageIndicatorAdapter tabPageIndicatorAdapter = new StickerMgr.TabPageIndicatorAdapter(popArt.getSupportFragmentManager());
        viewPager.setAdapter(tabPageIndicatorAdapter);
        tab.setViewPager(viewPager);
        setFadeShowAnimToView(stickerRoot);
        if(!NetworkUtil.isConnected(AppContext.context))
            Toast.makeText(AppContext.context,R.string.network_error,Toast.LENGTH_SHORT).show();
    }

    /**
     * Any old file is deleted and missing parent folders are created before the bitmap is written
     * as PNG. PNG is lossless, so the quality of 100 has no effect. fos is set to null after close
     * so the catch block does not close it again. If compress returns false, an IOException is
     * thrown so the partial file is deleted and fail runs instead of complete.
     */
    private static void saveImageToExternalStorage(Bitmap bitmap, String savePath, Runnable complete, Runnable fail) {
        File file = new File(savePath);
        FileOutputStream fos = null;
        try {
            if(file.exists())
                file.delete();
            File fileParent = file.getParentFile();
            if(fileParent != null && !fileParent.exists())
                fileParent.mkdirs();
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            fos = null;
            if (!ok)
                throw new IOException("compress failed");
            complete.run();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            file.delete();
            fail.run();
        }

    }

    /**
     * Returns true only when the panel was visible and has started to hide, so a caller can treat
     * the back action as handled. The adapter is removed only when the hide animation ends, so the
     * pages stay in place while it plays.
     */
    public boolean backSticker(){
        if(stickerRoot.getVisibility() == View.VISIBLE) {
            setFadeHideAnimToView(stickerRoot, () -> viewPager.setAdapter(null));
            return true;
        }
        return false;
    }


    public void showSticker(){
        // The map is built once, and later calls reuse it. Each count is how many numbered images
        // the matching fragment asks for.
        if(folders == null){
            folders = new LinkedHashMap<>();
            folders.put("sticker_07_cloud", 18);
            folders.put("sticker_01_branche", 36);
            folders.put("sticker_02_flower", 30);
            folders.put("sticker_03_butterflie", 33);
            folders.put("sticker_04_grass", 33);
            folders.put("sticker_05_stone", 24);
            folders.put("sticker_06_peacock", 18);
        }
        // Posted so that the adapter is built on a later pass of the UI loop, not inside the
        // caller.
        viewPager.post(() -> resetScenesAdapter());
    }

    public interface ScenesSelect {
        void onSelect(String url);
    }

    public static class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder>{
        private List<String> imagePathList;
        private Context context;
        private int itemIconSize;
        private ScenesSelect stickerSelect;

        public ImageAdapter(List<String> imagePathList, Context context, int itemIconSize, ScenesSelect stickerSelect) {
            this.imagePathList = imagePathList;
            this.context = context;
            this.itemIconSize = itemIconSize;
            this.stickerSelect = stickerSelect;
        }

        @Override
        public int getItemCount() {
            return imagePathList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // Thumbnails are requested at itemIconSize square, and DiskCacheStrategy.ALL keeps
            // both the source and the resized result on disk.
            Glide.with(context).load(ServerHosts.map(imagePathList.get(position)))
                    .override(itemIconSize, itemIconSize).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageView);
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Three cells per row, each made 4dp narrower. For example, a 1080px-wide screen at
            // density 3 gives 360 - 12 = 348px.
            int cellSize = DensityUtils.getScreenWidth(context)/3 - DensityUtils.dpToPx(context, 2*2);
            layoutParams.width = cellSize;
            layoutParams.height = cellSize;
            // Stickers whose URL contains "grass" or "stone" are pinned to the bottom of their
            // cell instead of the layout's default gravity.
            if(imagePathList.get(position).contains("grass") || imagePathList.get(position).contains("stone")){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.imageView.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
            }
            // The listener captures the position given to this bind call.
            holder.itemView.setOnClickListener(v-> stickerSelect.onSelect(imagePathList.get(position)));
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker_image, parent, false);
            return new ImageViewHolder(itemView);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }


    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private int topSpacing;
        private int bottomSpacing;
        public GridSpacingItemDecoration(int spanCount, int spacing, int topSpacing, int bottomSpacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.topSpacing = topSpacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();

            // With no adapter the offsets are left as they came in.
            if(adapter == null) return;

            int totalItems = adapter.getItemCount();
            // Counts the items in the final row, and a full row counts as spanCount. For example,
            // 18 items in 3 columns gives 3, and 34 gives 1.
            int lastRow = totalItems % spanCount;
            if (lastRow == 0) {
                lastRow = spanCount;
            }

            int column = position % spanCount; // item column

            // The spacing is split so that every column gets the same total side inset. With
            // spacing 8 and 3 columns, integer division gives left/right of 0/6, 2/3 and 5/0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            // Only the first row gets topSpacing, and the rest get half the spacing above.
            if (position < spanCount) { // top edge
                outRect.top = topSpacing;
            } else {
                outRect.top = spacing /2;
            }
            // Items in the final row, as counted by lastRow, get bottomSpacing, and the rest get
            // half the spacing below.
            if (adapter.getItemCount() - position<= lastRow) {
                outRect.bottom = bottomSpacing;
            } else {
                outRect.bottom = spacing/2; // item bottom
            }
        }
    }

    /**
     * setFolderName, setSize and setScenesSelect are chained before the fragment is attached.
     * onCreateView reads the values from fields, not from an arguments Bundle.
     */
    public static class ImageListFragment extends Fragment {
        private RecyclerView recyclerView;
        private ImageAdapter imageAdapter;
        private int itemIconSize;
        private ScenesSelect stickerSelect;
        private String folderName;
        private int size;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_image_list, container, false);
            recyclerView = view.findViewById(R.id.recycler_view);
            // One third of the screen width, matching the three-column grid.
            itemIconSize = DensityUtils.getScreenWidth(getContext()) / 3;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            // Both margins are converted from dp. The top one uses the shared TOP_PADDING value.
            int top = DensityUtils.dpToPx(getContext(), TOP_PADDING);
            int bottom = DensityUtils.dpToPx(getContext(), 65);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,8,top, bottom));
            List<String> urls = new ArrayList<>();
            // File names run from 01 up to size, padded to two digits with String.format, for
            // example 01.webp to 36.webp when size is 36.
            for (int i = 1; i <= size; i++) {
                urls.add("https://assets.example/sticker/nature_garden/" + folderName +"/" +String.format("%02d",i) + ".webp");
            }
            imageAdapter = new ImageAdapter(urls, getContext(), itemIconSize, stickerSelect);
            // Posted so that the adapter is attached after the view is returned and laid out.
            recyclerView.post(()->recyclerView.setAdapter(imageAdapter));
            return view;
        }

        public ImageListFragment setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public ImageListFragment setScenesSelect(ScenesSelect stickerSelect) {
            this.stickerSelect = stickerSelect;
            return this;
        }

        public ImageListFragment setSize(int size) {
            this.size = size;
            return this;
        }
    }

    @Override
    public StickerMgr ini() {
        viewPager = popArt.findViewById(R.id.view_sticker_pager);
        tab = popArt.findViewById(R.id.indicator_sticker);
        stickerRoot = popArt.findViewById(R.id.view_sticker_root);
        popArt.findViewById(R.id.btn_sticker_back).setOnClickListener(v -> {backSticker();});
        return this;
    }
}
