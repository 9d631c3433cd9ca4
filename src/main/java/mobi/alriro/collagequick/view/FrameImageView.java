/*
 * Draws a decorative frame made of bitmap pieces loaded from an asset folder named by a
 * FrameImageRes. setFrameImageRes loads the folder's files into bitmapList, recycling any earlier
 * list, then redraws. onDraw chooses a six-piece or eight-piece layout from the list size. Each
 * piece is scaled by canvas width / 800 and placed around the edges. Its position depends on its
 * index in the asset listing and on the sizes of earlier pieces. release recycles the pieces and
 * nulls the list, so nothing is drawn until a new resource loads.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import image.AssetBitmapLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.resource.FrameImageRes;

public class FrameImageView extends View {
    private FrameImageRes frameImageRes;
    /**
     * The last resource loaded. It is compared by reference, so setting the same object again does
     * not reload.
     */
    private FrameImageRes preFrameRes;
    private List<Bitmap> bitmapList;
    public FrameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameImageView(Context context) {
        super(context);
    }


    /**
     * Scales both axes by width / 800. A 1080px canvas gives 1.35, so a 200x100 piece becomes
     * 270x135. A new scaled bitmap is made on every draw.
     */
    private Bitmap getScaleBitmap(Bitmap bitmap, int width){
        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        float scale = width / 800f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap_width, bitmap_height, matrix, true);
    }

    private void loadBitmapList() {
        // The previous pieces are recycled before new ones load, so their memory is freed. Any
        // outside reference from getBitmapList must not be used after this.
        if(bitmapList != null) {
            for(int i = 0 ; i < bitmapList.size() ; i++) {
                Bitmap bitmap = bitmapList.get(i);
                bitmap.recycle();
            }
            bitmapList.clear();
            bitmapList = null;
        }

        // A null path leaves bitmapList null, and onDraw then draws nothing.
        if(frameImageRes.getFrameImagePath()!=null){
            bitmapList = new ArrayList<>();
            try {
                // Each file in the folder becomes one piece, in the order list returns them. That
                // order decides where each piece is drawn.
                for (String assetName : getResources().getAssets().list(frameImageRes.getFrameImagePath())) {
                    bitmapList.add(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/" + assetName));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void drawInBitmap(Canvas canvas){
        // Exactly six pieces use the six layout. Any other count uses the eight layout, which
        // draws only the indices that exist, up to 7.
        if(bitmapList.size() == 6){
            drawInBitmapSix(canvas);
        } else {
            drawInBitmapEight(canvas);
        }
    }


    public void drawInBitmapEight(Canvas canvas){
        int width = 0, height = 0;
        int widthMax = 0, heightMax = 0;

        for(int index = 0; index < bitmapList.size(); index++) {
            Bitmap bitmap = getScaleBitmap(bitmapList.get(index), canvas.getWidth());

            switch(index) {
                // The size of the top-left piece is kept so piece 1 sits to its right and piece 7
                // sits below it.
                case 0:
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    break;
                case 1:
                    canvas.drawBitmap(bitmap, width, 0, null);
                    break;
                case 2:
                    // The top-right piece's height is kept so piece 3 is placed directly below it
                    // on the right edge.
                    widthMax = bitmap.getWidth();
                    heightMax = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, canvas.getWidth() - widthMax, 0, null);
                    break;
                case 3:
                    widthMax = bitmap.getWidth();
                    canvas.drawBitmap(bitmap, canvas.getWidth() - widthMax, heightMax, null);
                    break;
                // The bottom-right piece's width is kept so piece 5 lands to its left. On a
                // 1000x1000 canvas, a 150x150 piece 4 goes at (850,850), and a 200x100 piece 5
                // then goes at (650,900).
                case 4:
                    widthMax = bitmap.getWidth();
                    heightMax = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, canvas.getWidth() - widthMax, canvas.getHeight() - heightMax, null);
                    break;
                case 5: {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, canvas.getWidth() - widthMax - bitmapWidth, canvas.getHeight() - bitmapHeight, null);
                    break;
                }
                case 6: {
                    // Piece 6 is anchored to the bottom-left corner by its own height.
                    int bitmapHeight = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, 0, canvas.getHeight() - bitmapHeight, null);
                    break;
                }
                case 7:
                    // Piece 7 sits on the left edge directly under piece 0, using the height saved
                    // at index 0.
                    canvas.drawBitmap(bitmap, 0, height, null);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 六宫格的绘图
     */
    public void drawInBitmapSix(Canvas canvas){
        int width = 0, height = 0;
        int widthMax = 0, heightMax = 0;
        for(int index = 0; index < bitmapList.size(); index++) {
            Bitmap bitmap = getScaleBitmap(bitmapList.get(index), canvas.getWidth());
            // Same placement as the eight layout for indices 0 to 4. Index 5 goes to the
            // bottom-left corner.
            switch(index) {
                case 0:
                    width = bitmap.getWidth();
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    break;
                case 1:
                    canvas.drawBitmap(bitmap, width, 0, null);
                    break;
                case 2:
                    widthMax = bitmap.getWidth();
                    heightMax = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, canvas.getWidth() - widthMax, 0, null);
                    break;
                case 3:
                    widthMax = bitmap.getWidth();
                    canvas.drawBitmap(bitmap, canvas.getWidth() - widthMax, heightMax, null);
                    break;
                case 4:
                    widthMax = bitmap.getWidth();
                    heightMax = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, canvas.getWidth() - widthMax, canvas.getHeight() - heightMax, null);
                    break;
                case 5:
                    height = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, 0, canvas.getHeight() - height, null);
                    break;
                default:
                    break;
            }
        }
    }

    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public FrameImageRes getFrameImageRes() {
        return frameImageRes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a resource loads, after release, or when the resource has no
        // path.
        if(bitmapList == null) {
            return;
        }
        drawInBitmap(canvas);
    }

    /**
     * 释放资源
     */
    public void release() {
        // preFrameRes is not cleared here, so passing the same resource object again afterwards
        // does not reload it.
        if(bitmapList != null) {
            for(int i = 0 ; i < bitmapList.size() ; i++) {
                Bitmap bitmap = bitmapList.get(i);
                bitmap.recycle();
            }
            bitmapList.clear();
            bitmapList = null;
        }
    }

    public void setFrameImageRes(FrameImageRes frameImageRes) {

        // Only a different object triggers a reload and redraw. Passing the current one is a
        // no-op.
        if(preFrameRes != frameImageRes){
            this.frameImageRes = frameImageRes;
            preFrameRes = frameImageRes;
            loadBitmapList();
            invalidate();

        }

    }
}
