/*
 * A RecyclerView adapter that shows either three fixed preset images (type 1) or one thumbnail per
 * collage template (any other type). refresh and addTemples build an AlumIconCollageView for each
 * LayoutPuzzle and stage it in collageCacheViews. Each returns a Runnable that later moves the
 * staged views into collageViews and rebinds. setImages hands its work to disposeTack: it reads
 * the decoded bitmaps from cropTask and posts each background and image assignment through the
 * handler, matching cache view i with puzzle i. Every step checks isStop, so onStop makes pending
 * work stop early.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import mobi.alriro.collagequick.tracks.DisposeTack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import image.AssetBitmapLoader;
import bitmap.BitmapSampler;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.lib.collage.core.ImageLayout;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import mobi.alriro.lib.collage.utils.ScaleConfig;

import blur.BitmapBlur;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  
  
  /**
   * Source of the decoded bitmaps that setImages copies. It stays null when the puzzle-list
   * constructor is used.
   */
  private AsyncAlumBitmapsCropCollage cropTask;
  private DisposeTack disposeTack;
  private OnAlumSelectPosition onSelectPosition;
  /**
   * Views currently shown in template mode. getItemCount returns their count.
   */
  private List<AlumIconCollageView> collageViews;
  /**
   * Views built by refresh or addTemples before they are published. setImages indexes this list by
   * puzzle position, so it has to line up with puzzles.
   */
  private List<AlumIconCollageView> collageCacheViews;
  private List<LayoutPuzzle> puzzles;
  /**
   * One blurred background shared by every template that uses an image background. It is built
   * once and reused until it is recycled or cleared.
   */
  private Bitmap bgBitmap;
  private int selectedItemPos = 0;
  private Context context;
  /**
   * 1 means preset mode; any other value means template mode.
   */
  private int type=1;
  private Handler handler=new Handler();
  /**
   * Set by onStop and cleared by onResume. The worker steps and the posted steps read it to
   * abandon work.
   */
  private boolean isStop=false;
  private ScaleConfig scaleConfig= ScaleConfig.SCALE_1_TO_1;
  
  /**
   * puzzles stays null here until refresh supplies a list.
   */
  public AlbumListAdapter(Context context, AsyncAlumBitmapsCropCollage cropTask) {
    this.context = context;
    this.cropTask = cropTask;
    collageViews=new ArrayList<>();
    collageCacheViews=new ArrayList<>();
    disposeTack=new DisposeTack();
  }
  
  public AlbumListAdapter(Context context, List<LayoutPuzzle> puzzles) {
    this.context = context;
    this.puzzles = puzzles;
    collageViews=new ArrayList<>();
    collageCacheViews=new ArrayList<>();
    disposeTack=new DisposeTack();
    for (LayoutPuzzle puzzle : puzzles) {
      addTemplate(collageViews,puzzle);
    }
  }


  /***添加模板***/
  private void addTemplate(List<AlumIconCollageView> collageViewlist,LayoutPuzzle puzzleLayout){
    // The ImageLayout views themselves become children of the thumbnail's container, and each one
    // gets the puzzle's padding.
    AlumIconCollageView collageView = new AlumIconCollageView(context).setScale(scaleConfig);
    collageView.setLayoutParams(new ViewPager.LayoutParams());
    List<ImageLayout> imagelayoutList = puzzleLayout.getImageLayouts();
    for (ImageLayout imagelayout : imagelayoutList) {
      collageView.addView(imagelayout);
      imagelayout.setPaddingLayout(puzzleLayout.getPuzzleExtras().getPaddingLayout());
    }
    collageView.setPuzzle(puzzleLayout);
    collageViewlist.add(collageView);
  }


  public static class CollageAlumHolder extends RecyclerView.ViewHolder{
    ImageView img_origin;
    public CollageAlumHolder(View view) {
      super(view);
      img_origin=(ImageView)view.findViewById(R.id.img_origin);
    }
  }

  public static class CollageHolder extends RecyclerView.ViewHolder {

    public CollageHolder(View view) {
      super(view);
    }
  }
  
  /**
   * Recycles the shared background and each view's background image, drops both view lists,
   * detaches bitmaps from every image layout, and then returns to preset mode with a full rebind.
   */
  public void clearBitmaps(){
    //清除模板和图片，释放内存
    if (bgBitmap != null&&!bgBitmap.isRecycled()) {
      bgBitmap.recycle();
      bgBitmap = null;
    }
    for (AlumIconCollageView collageView : collageViews) {
      collageView.removeAllViews();
      collageView.recycle();
    }
    collageViews.clear();
    collageCacheViews.clear();
    if (puzzles!=null){
      for (LayoutPuzzle puzzle : puzzles) {
        for (ImageLayout imageLayout : puzzle.getImageLayouts()) {
          imageLayout.setImageBitmap(null);
        }
      }
    }
    type=1;
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    // Preset mode always has three items, matching the three cases bound below.
    if(type==1){
      return 3;
    }else{
      return  collageViews.size();
    }
  }

  public int getSelectedItemPos() {
    return selectedItemPos;
  }

  public int getType() {
    return type;
  }

  @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if(type==1){
      CollageAlumHolder originHolder=(CollageAlumHolder)holder;
      // Positions 0, 1 and 2 each get their own preset image. A click on any of them reports
      // onOriginAlumClick.
      if(position==0){
        originHolder.img_origin.setImageResource(R.mipmap.img_gellery_presect01);
      }else if(position==1){
        originHolder.img_origin.setImageResource(R.mipmap.img_gellery_presect02);
      }else if(position==2){
        originHolder.img_origin.setImageResource(R.mipmap.img_gellery_presect03);
      }
      originHolder.itemView.setOnClickListener(v -> onSelectPosition.onOriginAlumClick());
    }else{
      // The prebuilt view may still sit in another holder's frame. Android refuses to add a view
      // that already has a parent, so it is detached first.
      AlumIconCollageView collageView = collageViews.get(position);
      if (holder instanceof CollageHolder) {
        FrameLayout view = (FrameLayout) holder.itemView;
        if(collageView.getParent() != null){
          ((ViewGroup)collageView.getParent()).removeView(collageView);
        }
        //设置选中与未选中状态
        if (position == selectedItemPos) {
          collageView.setSelected(true);
        } else {
          collageView.setSelected(false);
        }
        view.addView(collageView);
        // The listener captures the position at bind time.
        view.setOnClickListener(V -> {
          if (onSelectPosition != null) {
            onSelectPosition.onClickPosition(position);
          }
        });
      }
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The holder class follows the current type, not viewType. After setType, the list needs a
    // full rebind before old holders reach onBindViewHolder's cast.
    if(type==1){
      View view= LayoutInflater.from(context).inflate(R.layout.item_alum_origin,parent,false);
      return new CollageAlumHolder(view);
    }else{
      FrameLayout collageLayout = new FrameLayout(context);
      return new CollageHolder(collageLayout);
    }
  }

  public void onResume() {
    isStop=false;
  }

  public void onStop() {
    isStop=true;
  }

  @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
    // Empties the frame so the shared collage view can be attached to another holder.
    if (holder instanceof CollageHolder) {
      FrameLayout view = (FrameLayout) holder.itemView;
      view.removeAllViews();
    }
  }

  /***刷新模板数据***/
  public Runnable refresh(List<LayoutPuzzle> newPuzzles){
    // The puzzle list update is passed to disposeTack. An existing list has its contents replaced
    // in place; otherwise the new list is adopted.
    disposeTack.execute(() -> {
      if(isStop){
        return;
      }
      if(puzzles!=null){
        puzzles.clear();
        puzzles.addAll(newPuzzles);
      }else{
        puzzles=newPuzzles;
      }
    });
    // Returns null when stopped, so callers must check the result before running it.
    if(isStop){
      return null;
    }
    // The views are built now and staged in collageCacheViews at once, so setImages can fill them
    // before they become visible. The returned Runnable swaps them into collageViews and rebinds.
    List<AlumIconCollageView> collageViewlist=new ArrayList<>();
    for (LayoutPuzzle puzzle : newPuzzles) {
      if(isStop){
        return null;
      }else{
        addTemplate(collageViewlist,puzzle);
      }
    }
    collageCacheViews.clear();
    collageCacheViews.addAll(collageViewlist);
    return () -> {
      if(isStop){
        return;
      }
      collageViews.clear();
      collageViews.addAll(collageViewlist);
      notifyDataSetChanged();
    };
  }
  
  /**
   * Does not rebind; the next notify shows the change.
   */
  public void resetSelectedPos() {
    selectedItemPos = 0;
  }
  
  public void setImages() {
    setImages(null);
  }

  public void setOnAlumSelectPosition(
      OnAlumSelectPosition onSelectPosition) {
    this.onSelectPosition = onSelectPosition;
  }
  
  public void setScaleConfig(ScaleConfig scaleConfig) {
    this.scaleConfig = scaleConfig;
  }

  /**
   * The position is stored even while stopped; only the rebind is skipped.
   */
  public void setSelected(int selectedItemPos) {
    this.selectedItemPos = selectedItemPos;
    if(isStop){
      return;
    }
    notifyDataSetChanged();
  }

  /**
   * Does not rebind; see onCreateViewHolder.
   */
  public void setType(int type) {
    this.type = type;
  }

  public interface OnAlumSelectPosition {
    void onOriginAlumClick();
    void onClickPosition(int position);
  }

  /**
   * Appends to puzzles, which the constructor or an earlier refresh must already have set. The new
   * views are appended to the cache after the existing ones, so their indexes continue the
   * sequence.
   */
  public Runnable addTemples(List<LayoutPuzzle> newPuzzles){
    if(isStop){
      return null;
    }
    disposeTack.execute(() -> {
      if(isStop){
        return;
      }
      puzzles.addAll(newPuzzles);
    });
    if(isStop){
      return null;
    }
    List<AlumIconCollageView> newcollageViews=new ArrayList<>();
    for (LayoutPuzzle puzzle : newPuzzles) {
      if(isStop){
        return null;
      }else{
        addTemplate(newcollageViews,puzzle);
      }
    }
    collageCacheViews.addAll(newcollageViews);
    // The returned Runnable appends to the visible list instead of replacing it.
    return () -> {
      if(isStop){
        return;
      }
      collageViews.addAll(newcollageViews);
      notifyDataSetChanged();
    };
  }
  
  public void setImages(Runnable action) {
    // Returns early without posting action when stopped. An exception is printed and the action is
    // still posted.
    disposeTack.submit(() -> {
      if(isStop){
        return;
      }
      try {
        int i = 0;
        // A snapshot, so concurrent adds or removals in cropTask do not disturb the loop or the
        // index lookups.
        List<Bitmap> bitmapList = new ArrayList<>(cropTask.getBitmapList());
        // i counts puzzles: cache view i receives puzzle i's bitmaps.
        for (LayoutPuzzle puzzle : puzzles) {
          if(isStop){
            return;
          }
          PuzzleExtras puzzleExtras = puzzle.getPuzzleExtras();
          //添加背景图片
          if (puzzleExtras != null && puzzleExtras.isUseImageBg()) {
            // Only the first image-background template that finds no usable bgBitmap builds it;
            // later ones reuse it.
            if (bgBitmap == null || bgBitmap.isRecycled()) {
              // The background index is 1-based, and 0 or less means none. For example, index 1
              // picks bitmapList.get(0), and index 0 gives -1, which is skipped.
              int bgImagePosition = puzzleExtras.getBgImageIndex() - 1;
              if (bitmapList.size() > bgImagePosition&&bgImagePosition>=0) {
                Bitmap bgIconBitmap = bitmapList.get(bgImagePosition);
                if (bgIconBitmap != null && !bgIconBitmap.isRecycled()) {
                  if(isStop){
                    return;
                  }
                  // The image is scaled down to 256 by 256 before blurring.
                  Bitmap thumb = BitmapSampler.scaleBitmap(bgIconBitmap,256, 256);
                  if (thumb != null && !thumb.isRecycled()) {
                    bgBitmap = BitmapBlur.blur(thumb, 10, true);
                    // The empty branch just skips the post when i has no cache view.
                    if(i<0||i>=collageCacheViews.size()){
                    }else{
                      final AlumIconCollageView collageView = collageCacheViews.get(i);
                      if(isStop){
                        return;
                      }
                      handler.post(() -> collageView.setBgBitmap(bgBitmap));
                    }
                  }
                }
              }
            }
            // Every image-background template gets the shared bitmap posted here, so the template
            // that built it receives it twice. isStop is rechecked when the post runs.
            if(i<0||i>=collageCacheViews.size()){
            }else{
              final AlumIconCollageView collageView = collageCacheViews.get(i);
              if(isStop){
                return;
              }
              handler.post(() -> {
                if(isStop){
                  return;
                }
                collageView.setBgBitmap(bgBitmap);
              });
            }
          } else if (puzzleExtras != null && puzzleExtras.isUseResBg() && i < collageCacheViews.size()) {
            final boolean isShadow = puzzleExtras.isShowShadow();
            final Bitmap resBgBitmap = BgImageManager.getInstance(context).getRes(puzzleExtras.getBgResName()).getIconBitmap();
            if(i<0||i>=collageCacheViews.size()){
            }else{
              final AlumIconCollageView collageView = collageCacheViews.get(i);
              collageView.setTag(resBgBitmap);
              handler.post(() -> {
                if(isStop){
                  return;
                }
                collageView.setBgBitmap((Bitmap) collageView.getTag());
                collageView.setTag(null);
                if (isShadow) {
                  collageView.setShadowVisibility(View.VISIBLE);
                } else {
                  collageView.setShadowVisibility(View.GONE);
                }
              });
            }
          }
          //添加前景图片
          List<ImageLayout> imageLayouts = puzzle.getImageLayouts();
          // j hands out bitmaps in order to layouts without an explicit index. With image indexes
          // 0, 2, 0, imagePosition is -1, 1, -1, so index becomes 0, 1, 1.
          int j = 0;
          for (ImageLayout imageLayout : imageLayouts) {
            if(isStop){
              return;
            }
            ImageExtras imageExtras = imageLayout.getImageExtras();
            int imagePosition = imageExtras.getImageIndex() - 1;
            //未指定图片序号时按顺序取图
            int index;
            if(imagePosition<0){
              index = j;
              j++;
            }else{
              index = imagePosition;
            }
            // A layout whose index is past the end of the bitmap list keeps its current image.
            if (bitmapList.size() > index) {
              Bitmap iconBitmap = bitmapList.get(index);
              if(imageExtras.isFlipHorizontal()) {
                iconBitmap = AssetBitmapLoader.flipHorizontal(iconBitmap, false);
              }

              if(imageExtras.isFlipVertical()) {
                iconBitmap = AssetBitmapLoader.flipVertical(iconBitmap, false);
              }
              if(isStop){
                return;
              }
              Bitmap finalIconBitmap = iconBitmap;
              // isRecycled is checked again when the post runs, because a clear can recycle the
              // bitmap in between.
              handler.post(() -> {
                if (isStop) {
                  return;
                }
                if (finalIconBitmap != null && !finalIconBitmap.isRecycled()) {
                  imageLayout.updateImageBitmap(finalIconBitmap, null, 1f, 1f);
                }
              });
            }
          }
          // Advances once per puzzle, even when that puzzle got no background.
          i++;
        }
      }catch (Exception e){
        e.printStackTrace();
      }
      if (action!=null){
        // The posts go through the same handler in order, so action runs after every image and
        // background post queued above.
        handler.post(action);
      }
    });
  }


}
