/*
 * Builds a two-slot frame overlay. The constructor stores the frame resource and calls initView,
 * which inflates frame_tk_01, finds img_01 and img_02 and then calls loadBitmapList. Loading first
 * releases any earlier pair through initBitmap. It then decodes 01.webp and 02.webp from the
 * resource's asset folder, scales them with scaleToBitmap and puts them in the two slots.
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

public class TK01Frame extends FrameView {
    public TK01Frame(@NonNull Context context, FrameImageRes frameImageRes) {
        super(context);
        this.frameImageRes=frameImageRes;
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frame_tk_01, this, true);
        imageView1 = findViewById(R.id.img_01);
        imageView2 = findViewById(R.id.img_02);
        loadBitmapList();
    }
    private ImageView imageView1;
    private ImageView imageView2;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    @Override
    public void loadBitmapList(){
        // On the first call, both fields are still null, since nothing has been loaded yet.
        release();
        bitmap1 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/01.webp"));
        bitmap2 =scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(),frameImageRes.getFrameImagePath()+"/02.webp"));
        imageView1.setImageBitmap(bitmap1);
        imageView2.setImageBitmap(bitmap2);
    }
    @Override
    public void release(){
        initBitmap(bitmap1);
        initBitmap(bitmap2);
    }
}
