/*
 * Builds a three-slot frame overlay from layout_tk_frame_06. The constructor saves the frame
 * resource before calling initView, which finds img_01 to img_03 and then calls loadBitmapList.
 * Each load starts with release, which passes the three current bitmaps to initBitmap. It then
 * decodes 01.webp to 03.webp from the resource's asset folder, scales each with scaleToBitmap and
 * places bitmapN in img_0N.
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

public class TK06Frame extends FrameView {
    public TK06Frame(@NonNull Context context, FrameImageRes frameImageRes) {
        super(context);
        this.frameImageRes=frameImageRes;
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tk_frame_06, this, true);
        imageView1 = findViewById(R.id.img_01);
        imageView2 = findViewById(R.id.img_02);
        imageView3 = findViewById(R.id.img_03);
        loadBitmapList();
    }
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    @Override
    public void loadBitmapList(){
        // Releasing before decoding means a reload hands the old bitmaps to initBitmap before the
        // fields are overwritten. On the first load they are null.
        release();
        // For a folder of frames/tk, the three reads are frames/tk/01.webp to frames/tk/03.webp.
        bitmap1 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/01.webp"));
        bitmap2 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/02.webp"));
        bitmap3 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/03.webp"));
        imageView1.setImageBitmap(bitmap1);
        imageView2.setImageBitmap(bitmap2);
        imageView3.setImageBitmap(bitmap3);
    }

    @Override
    public void release(){
        initBitmap(bitmap1);
        initBitmap(bitmap2);
        initBitmap(bitmap3);
    }
}
