/*
 * Builds a frame overlay with five image slots. The constructor stores the frame resource and
 * calls initView, which inflates layout_summer_frame_03, finds img_01 to img_05 and then loads
 * pictures through loadBitmapList. The constructor must assign frameImageRes before calling
 * initView, because every asset path is built from it. loadBitmapList starts by calling release,
 * so bitmaps from an earlier load go through initBitmap before the fields are overwritten. On the
 * first load all five fields are still null.
 */
package mobi.alriro.collagequick.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.FrameImageRes;

public class Summer03Frame extends FrameView {
    public Summer03Frame(@NonNull Context context, FrameImageRes frameImageRes) {
        super(context);
        this.frameImageRes=frameImageRes;
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_summer_frame_03, this, true);
        imageView1 = findViewById(R.id.img_01);
        imageView2 = findViewById(R.id.img_02);
        imageView3 = findViewById(R.id.img_03);
        imageView4 = findViewById(R.id.img_04);
        imageView5 = findViewById(R.id.img_05);

        loadBitmapList();
    }
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    @Override
    public void loadBitmapList(){
        release();
        // Each slot reads a numbered file inside the resource's asset folder. A folder of
        // frames/beach gives frames/beach/01.webp here and frames/beach/05.webp for the last slot,
        // and each decoded bitmap then passes through scaleToBitmap.
        bitmap1 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/01.webp"));
        bitmap2 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/02.webp"));
        bitmap3 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/03.webp"));
        bitmap4 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/04.webp"));
        bitmap5 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/05.webp"));
        // The views are set only after all five decodes, pairing bitmapN with img_0N.
        imageView1.setImageBitmap(bitmap1);
        imageView2.setImageBitmap(bitmap2);
        imageView3.setImageBitmap(bitmap3);
        imageView4.setImageBitmap(bitmap4);
        imageView5.setImageBitmap(bitmap5);
    }

    @Override
    public void release(){
        initBitmap(bitmap1);
        initBitmap(bitmap2);
        initBitmap(bitmap3);
        initBitmap(bitmap4);
        initBitmap(bitmap5);
    }
}
