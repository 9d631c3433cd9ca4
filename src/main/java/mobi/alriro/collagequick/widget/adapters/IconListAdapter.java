/*
 * Turns each LayoutPuzzle template into an IconCollageView, keeps those views in collageViews in
 * display order, and shows each one inside a plain FrameLayout cell. setImages loads per-slot
 * bitmaps from BitmapPool by Uri, and setImage puts one bitmap into every slot; both apply
 * per-slot mirror and flip, scale the puzzle padding, and set a background. That background is
 * either blurred from a photo or taken from BgImageManager, and one bgBitmap is shared by all
 * templates. refresh must run before setImage or setImages, because those walk puzzles and index
 * collageViews in parallel. Taps go through OnSelectPosition, and after a shuffle the tapped view
 * is mapped back to its original index through collageViewsCopy.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import image.AssetBitmapLoader;
import bitmap.BitmapSampler;

import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.widget.IconCollageView;
import mobi.alriro.lib.collage.core.ImageLayout;

import blur.BitmapBlur;

public class IconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * The views in display order; they line up with puzzles after refresh but are reordered by the
     * shuffle click.
     */
    private List<IconCollageView> collageViews;

    /**
     * A snapshot of the original order, taken the first time a shuffle runs and never refreshed,
     * used to turn a shuffled view back into its original index.
     */
    private List<IconCollageView> collageViewsCopy;
    /**
     * May be the caller's own list: when it is already non-null, refresh clears and refills it in
     * place.
     */
    private List<LayoutPuzzle> puzzles;

    /**
     * The Uris from the last setImages call; addTemples reads it to fill newly appended templates.
     */
    private List<String> uriList;
    /**
     * One background shared by every template: whichever blur or image-background branch first
     * finds it null or recycled fills it, and later templates reuse it until onDestroy recycles
     * it.
     */
    private Bitmap bgBitmap;
    private OnSelectPosition onSelectPosition;
    /**
     * The position drawn as selected in onBindViewHolder; it starts at the first cell.
     */
    private int lastSelected = 0;
    public interface OnSelectPosition{
        /**
         * pos is the tapped view's index in the original order (the same as the position before
         * any shuffle), and lastPos is its current display position.
         */
        void onClickPosition(int pos, int lastPos);
    }

    public void setOnSelectPosition(OnSelectPosition onSelectPosition) {
        this.onSelectPosition = onSelectPosition;
    }

    /**
     * puzzles stays null until refresh; onDestroy skips it while null, setImage and setImages iterate it.
     */
    public IconListAdapter(Context context){
        this.context=context;
        collageViews=new ArrayList<>();
    }

    /**
     * Each ImageLayout is added to the view as a child, and the view is appended to collageViews;
     * the puzzles list is not touched.
     */
    private IconCollageView addTemplate(LayoutPuzzle puzzle){
        IconCollageView iconCollageView=new IconCollageView(context);
        iconCollageView.setLayoutParams(new ViewPager.LayoutParams());
        List<ImageLayout> imageLayouts = puzzle.getImageLayouts();
        for (ImageLayout imageLayout: imageLayouts) {
            iconCollageView.addView(imageLayout);
        }
        iconCollageView.setPuzzle(puzzle);
        collageViews.add(iconCollageView);
        return  iconCollageView;
    }

    public IconListAdapter(Context context, List<LayoutPuzzle> puzzles){
        this.context = context;
        this.puzzles = puzzles;
        collageViews=new ArrayList<>();
    }

    /**
     * After a shuffle, finds the original index of the view now at display position 1 and reports
     * it with 1 as lastPos. This needs at least two views.
     */
    private void selectPuzzle() {
        if (onSelectPosition == null) {
            return;
        }
        if (collageViewsCopy != null && collageViewsCopy.size() > 0) {
            for (int i = 0; i < collageViews.size(); i++) {
                if (collageViewsCopy.get(i).equals(collageViews.get(1))) {
                    onSelectPosition.onClickPosition(i, 1);
                }
            }
        }
    }

    /**
     * Appends one view per given puzzle after the existing ones, fills their slots from uriList,
     * sets their backgrounds, then redraws; the puzzles field is not updated.
     */
    public void addTemples(List<LayoutPuzzle> puzzles){
        List<IconCollageView> iconCollageViews=new ArrayList<>();
        for(LayoutPuzzle puzzle:puzzles){
            IconCollageView iconCollageView= addTemplate(puzzle);
            iconCollageViews.add(iconCollageView);
        }
        int i=0;
        for(LayoutPuzzle puzzle:puzzles){
            List<ImageLayout> imageLayouts = puzzle.getImageLayouts();
            int j=0;
            for (ImageLayout imageLayout: imageLayouts) {
                ImageExtras extras = imageLayout.getImageExtras();
                // Image indexes are 1-based, so an index of 3 reads uriList.get(2), and an index
                // of 0 becomes -1 and takes the next free image in order.
                int index = extras.getImageIndex() - 1;
                // layouts without a fixed image index take the next image in order
                if (index < 0) {
                    index = j;
                    j++;
                }
                // Without Uris the slots get no bitmap, but the padding below is still set.
                if (uriList != null && uriList.size() > 0) {
                    Bitmap bitmap = BitmapPool.getSingleton().getBitmap(uriList.get(index));
                    if (extras.isMirror()) {
                        bitmap = AssetBitmapLoader.mirror(bitmap, false);
                    }
                    if (extras.isFlip()) {
                        bitmap = AssetBitmapLoader.flip(bitmap, false);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageLayout.updateImageBitmap(bitmap, null, 1f, 1f);
                    }
                }
                // Padding is scaled to 0.55 for the small icon, e.g. a puzzle padding of 10
                // becomes 5.5.
                float padding = puzzle.getPuzzleExtras().getPadding();
                imageLayout.setPaddingLayout(padding * 0.55f);
            }
            i++;
        }
        // The background pass runs after every slot is filled, over only the views appended by
        // this call.
        for(IconCollageView iconCollageView:iconCollageViews){
            LayoutPuzzle puzzle= iconCollageView.getLayoutPuzzle();
            if (puzzle == null) {
                continue;
            }
            PuzzleExtras puzzleExtras = puzzle.getPuzzleExtras();
            if (puzzleExtras != null && puzzleExtras.isBlurBg()) {
                if (bgBitmap == null || bgBitmap.isRecycled()) {
                    // The blur source index is 1-based and range-checked, and the photo is
                    // downsampled by BitmapSampler to 256 by 256 before blurring.
                    int currentIndex = puzzleExtras.getBlurImageIndex() - 1;
                    if (uriList != null && uriList.size() > currentIndex && currentIndex >= 0) {
                        Bitmap bitmap = BitmapPool.getSingleton().getBitmap(uriList.get(currentIndex));
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap sampled = BitmapSampler.sample(bitmap, 256, 256);
                            if (sampled != null && !sampled.isRecycled()) {
                                bgBitmap = BitmapBlur.blur(sampled, 10, true);
                            }
                        }
                    }
                }
                iconCollageView.setBgBitmap(bgBitmap);
            }
            if (puzzleExtras != null && puzzleExtras.isImageBg()) {//背景图
                if (collageViews.contains(iconCollageView)) {
                    if (bgBitmap == null || bgBitmap.isRecycled()) {
                        bgBitmap = BgImageManager.getInstance(context)
                                .getRes(puzzleExtras.getBgImageIndex()).getIconBitmap();
                    }
                    iconCollageView.setBgBitmap(bgBitmap);
                    if (puzzleExtras.isShowShadow()) {
                        iconCollageView.setShadowVisibility(View.VISIBLE);
                    } else {
                        iconCollageView.setShadowVisibility(View.GONE);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return collageViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(holder instanceof  CollageHolder){
            // The collage view is detached from the recycled cell so it can be added to another
            // cell, since an Android view can have only one parent.
            FrameLayout frameLayout = (FrameLayout) holder.itemView;
            frameLayout.removeAllViews();
        }
    }

    /**
     * Frees the shared background, empties and recycles every collage view, then clears each slot
     * bitmap of puzzles; after this the adapter reports zero items.
     */
    public void onDestroy(){
        if(bgBitmap!=null && !bgBitmap.isRecycled()){
            bgBitmap.recycle();
            bgBitmap=null;
        }
        for(IconCollageView collageView:collageViews){
            collageView.removeAllViews();
            collageView.recycle();
        }
        collageViews.clear();
        if(puzzles==null)return;
        for(LayoutPuzzle puzzle :puzzles){
            List<ImageLayout> imageLayouts = puzzle.getImageLayouts();
            for (ImageLayout imageLayout: imageLayouts) {
                imageLayout.setImageBitmap(null);
            }
        }
    }

    public void refresh(List<LayoutPuzzle> puzzleLarges){
        // A non-null list is refilled in place, so the list held from the constructor or an
        // earlier refresh sees the new templates too.
        if(this.puzzles!=null){
            puzzles.clear();
            puzzles.addAll(puzzleLarges);
        }else {
            puzzles=puzzleLarges;
        }
        if(collageViews.size()>0){
            collageViews.clear();
        }
        // The views are rebuilt in the new order, so collageViews index i matches puzzles index i
        // again.
        for(LayoutPuzzle puzzle:puzzleLarges){
            addTemplate(puzzle);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
        // Views are looked up by current display position, which after a shuffle differs from the
        // original index.
        IconCollageView iconCollageView=collageViews.get(position);
        if(holder instanceof CollageHolder){

            FrameLayout frameLayout = (FrameLayout) holder.itemView;
            // Clears whatever this cell showed before, then adds the view for this position with
            // its selected state set from lastSelected.
            frameLayout.removeAllViews();
            if (position == lastSelected) {
                iconCollageView.setSelected(true);
            } else {
                iconCollageView.setSelected(false);
            }
            frameLayout.addView(iconCollageView);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectPosition != null) {
                        // After a shuffle the tapped view is searched for in the original-order
                        // copy, e.g. a view first at index 2 and now shown at 0 reports
                        // onClickPosition(2, 0); before any shuffle both arguments are the
                        // position.
                        if (collageViewsCopy != null && collageViewsCopy.size() > 0) {
                            for (int i = 0; i < collageViews.size(); i++) {
                                if (collageViewsCopy.get(i).equals(iconCollageView)) {
                                    onSelectPosition.onClickPosition(i, position);
                                }
                            }
                        }else{
                            onSelectPosition.onClickPosition(position, position);
                        }
                    }
                }
            });
        }
        else if (holder instanceof CollageImgHolder) {
            ((CollageImgHolder) holder).itemView.setOnClickListener((v) -> {
                if (onSelectPosition != null) {
                    // The original order is copied only on the first shuffle, so later shuffles
                    // still map back to the first order.
                    if (collageViewsCopy == null) {
                        collageViewsCopy = new ArrayList<>();
                        collageViewsCopy.addAll(collageViews);
                    }
                    Collections.shuffle(collageViews);
                    notifyDataSetChanged();
                    selectPuzzle();
                }
            });
        }
    }

    public static class CollageHolder extends RecyclerView.ViewHolder{
        public CollageHolder(View itemView) {
            super(itemView);
        }
    }

    public static class CollageImgHolder extends RecyclerView.ViewHolder{
        public CollageImgHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell is an empty FrameLayout; binding puts the collage view inside it.
        FrameLayout view = new FrameLayout(context);
        return new CollageHolder(view);

    }

    /**
     * Puts the same bitmap into every slot of every puzzle and walks collageViews in step with
     * puzzles; the blur background comes from this bitmap whenever the blur index is 1 or more.
     */
    public void setImage(Bitmap bitmap){
        int i=0;
        for(LayoutPuzzle puzzle:puzzles){
            PuzzleExtras puzzleExtras=puzzle.getPuzzleExtras();
            if(puzzleExtras!=null && puzzleExtras.isBlurBg()){
                if(bgBitmap==null || bgBitmap.isRecycled()){
                    int currentIndex = puzzleExtras.getBlurImageIndex()-1;
                    if(currentIndex>=0){
                        if(bitmap!=null && !bitmap.isRecycled()){
                            Bitmap sampled = BitmapSampler.sample(bitmap, 256, 256);
                            if(sampled!=null && !sampled.isRecycled()){
                                bgBitmap= BitmapBlur.blur(sampled,10,true);
                                IconCollageView iconCollageView= collageViews.get(i);
                                iconCollageView.setBgBitmap(bgBitmap);
                            }
                        }
                    }
                }
                // The blur branch has no bounds check, so collageViews must have at least as many
                // entries as puzzles.
                IconCollageView iconCollageView= collageViews.get(i);
                iconCollageView.setBgBitmap(bgBitmap);
            }
            if (puzzleExtras != null && puzzleExtras.isImageBg()) {//背景图
                // The image-background branch guards the index, so extra puzzles without views are
                // skipped here.
                if (i < collageViews.size()) {
                    if (bgBitmap == null || bgBitmap.isRecycled()) {
                        bgBitmap = BgImageManager.getInstance(context)
                                .getRes(puzzleExtras.getBgImageIndex()).getIconBitmap();
                    }
                    IconCollageView iconCollageView=collageViews.get(i);
                    iconCollageView.setBgBitmap(bgBitmap);
                    iconCollageView.setShadowVisibility(puzzleExtras.isShowShadow() ? View.VISIBLE : View.GONE);
                }
            }
            List<ImageLayout> imageLayouts = puzzle.getImageLayouts();
            for (ImageLayout imageLayout: imageLayouts) {
                ImageExtras extras = imageLayout.getImageExtras();
                // Each slot starts from the unmodified bitmap, so one slot's mirror or flip does
                // not carry into the next.
                Bitmap layoutBitmap = bitmap;
                if (extras.isMirror()) {
                    layoutBitmap = AssetBitmapLoader.mirror(layoutBitmap, false);
                }
                if (extras.isFlip()) {
                    layoutBitmap = AssetBitmapLoader.flip(layoutBitmap, false);
                }
                if (layoutBitmap != null && !layoutBitmap.isRecycled()) {
                    imageLayout.updateImageBitmap(layoutBitmap, null, 1f, 1f);
                }
                float padding = puzzle.getPuzzleExtras().getPadding();
                imageLayout.setPaddingLayout(padding * 0.55f);
            }
            i++;
        }
    }

    /**
     * Stores the Uris for later addTemples calls, then fills the backgrounds and slots of each
     * puzzle's view.
     */
    public void setImages(List<String> uris){
        uriList=uris;
        int i=0;
        for(LayoutPuzzle puzzle:puzzles){
            PuzzleExtras puzzleExtras=puzzle.getPuzzleExtras();
            if(puzzleExtras!=null && puzzleExtras.isBlurBg()){
                if(bgBitmap==null || bgBitmap.isRecycled()){
                    int currentIndex = puzzleExtras.getBlurImageIndex()-1;
                    // Only a 1-based blur index that is in range for the new Uris is used;
                    // otherwise bgBitmap stays as it was.
                    if(uris.size()>currentIndex && currentIndex>=0){
                        Bitmap bitmap = BitmapPool.getSingleton().getBitmap(uris.get(currentIndex));
                        if(bitmap!=null && !bitmap.isRecycled()){
                            Bitmap sampled = BitmapSampler.sample(bitmap, 256, 256);
                            if(sampled!=null && !sampled.isRecycled()){
                                bgBitmap= BitmapBlur.blur(sampled,10,true);
                                IconCollageView iconCollageView= collageViews.get(i);
                                iconCollageView.setBgBitmap(bgBitmap);
                            }
                        }
                    }
                }
                IconCollageView iconCollageView= collageViews.get(i);
                iconCollageView.setBgBitmap(bgBitmap);
            }
            if (puzzleExtras != null && puzzleExtras.isImageBg()) {//背景图
                if (i < collageViews.size()) {
                    if (bgBitmap == null || bgBitmap.isRecycled()) {
                        bgBitmap = BgImageManager.getInstance(context)
                                .getRes(puzzleExtras.getBgImageIndex()).getIconBitmap();
                    }
                    IconCollageView iconCollageView = collageViews.get(i);
                    iconCollageView.setBgBitmap(bgBitmap);
                    if (puzzleExtras.isShowShadow()) {
                        iconCollageView.setShadowVisibility(View.VISIBLE);
                    } else {
                        iconCollageView.setShadowVisibility(View.GONE);
                    }
                }
            }
            int j=0;
            List<ImageLayout> imageLayouts = puzzle.getImageLayouts();
            for (ImageLayout imageLayout: imageLayouts) {
                ImageExtras extras = imageLayout.getImageExtras();
                // A fixed 1-based image index must be in range for uriList; slots without one take
                // Uris 0, 1, 2 in slot order.
                int index = extras.getImageIndex() - 1;
                // layouts without a fixed image index take the next image in order
                if (index < 0) {
                    index = j;
                    j++;
                }
                if (uriList != null && uriList.size() > 0) {
                    Bitmap bitmap = BitmapPool.getSingleton().getBitmap(uriList.get(index));
                    if (extras.isMirror()) {
                        bitmap = AssetBitmapLoader.mirror(bitmap, false);
                    }
                    if (extras.isFlip()) {
                        bitmap = AssetBitmapLoader.flip(bitmap, false);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageLayout.updateImageBitmap(bitmap, null, 1f, 1f);
                    }
                }
                float padding = puzzle.getPuzzleExtras().getPadding();
                imageLayout.setPaddingLayout(padding * 0.55f);
            }
            i++;
        }
    }

    public void setSelected(int pos) {
        // Every cell is redrawn because the previously selected cell also has to be unmarked.
        lastSelected = pos;
        notifyDataSetChanged();
    }
}
