/*
 * Builds a four-slot frame overlay whose pictures come either from files on disk or from bundled
 * assets, depending on the runtime type of the frame resource. The constructor stores the resource
 * and calls initView, which inflates layout_summer_frame_05, finds img_01 to img_04 and ends in
 * loadBitmapList. That method passes any earlier bitmaps to initBitmap and then decodes 01.webp to
 * 04.webp. It runs each one through scaleToBitmap and shows bitmapN in img_0N.
 */
package mobi.alriro.collagequick.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.OnLineFrameImageRes;

public class Summer05Frame extends FrameView {
    public Summer05Frame(@NonNull Context context, FrameImageRes frameImageRes) {
        super(context);
        this.frameImageRes=frameImageRes;
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_summer_frame_05, this, true);
        imageView1 = findViewById(R.id.img_01);
        imageView2 = findViewById(R.id.img_02);
        imageView3 = findViewById(R.id.img_03);
        imageView4 = findViewById(R.id.img_04);

        loadBitmapList();
    }
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    @Override
    public void loadBitmapList(){
        release();
        // An OnLineFrameImageRes is read from the file system under getOriginalPath. Any other
        // resource falls back to the asset folder returned by getFrameImagePath.
        if(frameImageRes instanceof OnLineFrameImageRes){
            // Only the first slot's path is logged, at error level, under the tag loadBitmapList.
            Log.e("loadBitmapList",((OnLineFrameImageRes) frameImageRes).getOriginalPath()+"/01.webp");
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, and that
            // null is handed to scaleToBitmap as is.
            bitmap1 =scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath()+"/01.webp"));
            bitmap2 =scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath()+"/02.webp"));
            bitmap3 =scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath()+"/03.webp"));
            bitmap4 =scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath()+"/04.webp"));
        }else {
            // The asset branch uses the same 01 to 04 file names, so both sources need the same
            // folder layout.
            bitmap1 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/01.webp"));
            bitmap2 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/02.webp"));
            bitmap3 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/03.webp"));
            bitmap4 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/04.webp"));
        }

        // The slots are assigned only after either branch has filled all four fields.
        imageView1.setImageBitmap(bitmap1);
        imageView2.setImageBitmap(bitmap2);
        imageView3.setImageBitmap(bitmap3);
        imageView4.setImageBitmap(bitmap4);
    }

    @Override
    public void release(){
        initBitmap(bitmap1);
        initBitmap(bitmap2);
        initBitmap(bitmap3);
        initBitmap(bitmap4);
    }
}
