/*
 * Backs a ViewPager with one SampleCollageView per LayoutPuzzle, all built up front in the
 * constructor; instantiateItem and destroyItem only attach and detach these cached views. Each
 * view holds its puzzle's ImageLayouts as children and reports its page index on click. setImages
 * fills every puzzle's layouts from one shared bitmap list and gives blur-background puzzles a
 * blurred backdrop. onDestroy recycles that blur and detaches bitmaps and child views.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import image.AssetBitmapLoader;
import bitmap.BitmapSampler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.widget.SampleCollageView;
import mobi.alriro.lib.collage.core.ImageLayout;

import blur.BitmapBlur;

/**
 * 使用 ViewPager 来承载 Puzzle 列表，每个 Puzzle 对应一个 SampleCollageView，
 * <p>
 * Bitmap 通过 setImages 方法依次装入各 Puzzle 的 ImageLayout。
 */
public class SampleLayoutAdapter extends PagerAdapter {
    private Context context;
    private List<LayoutPuzzle> puzzles;
    private List<SampleCollageView> collageViews;

    /**
     * One blurred bitmap shared by every blur-background puzzle, built from the first such puzzle
     * whose source image is usable.
     */
    private Bitmap blurBitmap;


    public SampleLayoutAdapter(Context context, List<LayoutPuzzle> puzzles) {
        this.context = context;
        this.puzzles = puzzles;
        this.collageViews = new ArrayList<>();

        // Each view captures its own index for the click callback, matching the ViewPager
        // position.
        int index = 0;
        for (LayoutPuzzle puzzle : puzzles) {
            addTemplate(puzzle, index);
            index++;
        }
    }

    private void addTemplate(LayoutPuzzle puzzle, final int index) {
        SampleCollageView collageView = new SampleCollageView(context);
        collageView.setLayoutParams(new ViewPager.LayoutParams());

        for (ImageLayout imgLayout : puzzle.getImageLayouts()) {
            // The puzzle's own ImageLayout objects become children, so later bitmaps set on them
            // appear in this page.
            collageView.addView(imgLayout);
        }

        collageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnSelectListener may be called after
                // construction.
                if (listener != null) {
                    listener.onSelected(index);
                }
            }
        });
        collageViews.add(collageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are cached, so destroying only detaches the view; it stays reusable.
        container.removeView(collageViews.get(position));
    }

    public List<SampleCollageView> getCollageViews() {
        return collageViews;
    }

    @Override
    public int getCount() {
        return puzzles != null ? puzzles.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cached view itself is the page key, which isViewFromObject matches by identity.
        container.addView(collageViews.get(position));
        return collageViews.get(position);
    }

    public void onDestroy() {
        // Nulling after recycle lets a later setImages rebuild the blur.
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        for (SampleCollageView collageView : collageViews) {
            collageView.removeAllViews();
            collageView.setBgBitmap(null);
        }
        for (LayoutPuzzle puzzle : puzzles) {
            for (ImageLayout imgLayout : puzzle.getImageLayouts()) {
                imgLayout.setImageBitmap(null);
            }
        }
    }

    public void setImages(List<Bitmap> images) {
        int puzzleIndex = 0;
        for (LayoutPuzzle puzzle : puzzles) {
            int imgIndex = 0;
            PuzzleExtras puzzleExtras = puzzle.getPuzzleExtras();
            if (puzzleExtras != null && puzzleExtras.isBlurBackground()) {
                // 如果是背景模式，由 adapter 负责给它一个模糊背景图作为背景
                if (blurBitmap == null || blurBitmap.isRecycled()) {
                    int blurImgId = puzzleExtras.getBlurImageNumber() - 1;
                    if (images.size() > blurImgId && blurImgId >= 0) {
                        Bitmap bgBitmap = images.get(blurImgId);
                        if (bgBitmap != null && !bgBitmap.isRecycled()) {
                            // The source is scaled to 256×256 before blurring.
                            bgBitmap = BitmapSampler.scaleBitmap(bgBitmap, 256, 256);
                            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                                blurBitmap = BitmapBlur.blur(bgBitmap, 10, true);
                                collageViews.get(puzzleIndex).setBgBitmap(blurBitmap);
                            }
                        }
                    }
                }
                // Applied to every blur-background puzzle, and null when no blur could be made.
                collageViews.get(puzzleIndex).setBgBitmap(blurBitmap);
            }
            for (ImageLayout imgLayout : puzzle.getImageLayouts()) {

                ImageExtras imgExtras = imgLayout.getImageExtras();
                // Image numbers are 1-based; 0 or less means "next unused". For example, three
                // layouts numbered 0 take images 0, 1 and 2, while a layout numbered 3 takes
                // images[2] without advancing the counter.
                int imgId = imgExtras.getImageNumber() - 1;
                if (imgId < 0) {
                    imgId = imgIndex;
                    imgIndex++;
                }
                // images must contain every index reached here, otherwise get throws.
                Bitmap img = images.get(imgId);
                // The horizontal flip is applied before the vertical one, each on the result of
                // the previous step.
                if (imgExtras.isFlipHorizontal()) {
                    img = AssetBitmapLoader.flipHorizontal(img, false);
                }
                if (imgExtras.isFlipVertical()) {
                    img = AssetBitmapLoader.flipVertical(img, false);
                }
                imgLayout.setImageBitmap(img);
            }
            puzzleIndex++;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private SelectTemplateListener listener;

    public void setOnSelectListener(SelectTemplateListener listener) {
        this.listener = listener;
    }

    public interface SelectTemplateListener {
        void onSelected(int index);
    }

}
