/*
 * Shows a three-image frame, putting 01.webp, 02.webp and 03.webp into img_01, img_02 and img_03
 * of its inflated layout. The constructor saves the resource and calls initView, which inflates,
 * binds the three views and runs loadBitmapList. That method recycles any earlier bitmaps through
 * release. It then reads from the downloaded folder when the resource is an OnLineFrameImageRes,
 * otherwise from the bundled path, scaling each bitmap through the shared helper.
 */
package mobi.alriro.collagequick.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.OnLineFrameImageRes;

public class AcidGraphic06Frame extends FrameView {
    /**
     * Bitmaps for the three slots; release recycles them before the next load.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;

    /**
     * frameImageRes must hold its value before initView, because loadBitmapList needs it for the
     * paths.
     */
    public AcidGraphic06Frame(@NonNull Context context, FrameImageRes frameImageRes) {
        super(context);
        this.frameImageRes = frameImageRes;
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_acidgraphic_frame_06, this, true);

        // Bound before loadBitmapList, which writes into these views.
        imageView1 = (ImageView) findViewById(R.id.img_01);
        imageView2 = (ImageView) findViewById(R.id.img_02);
        imageView3 = (ImageView) findViewById(R.id.img_03);

        loadBitmapList();
    }

    @Override
    public void loadBitmapList() {
        // Old bitmaps are recycled first; on the first load the fields are null and nothing
        // happens.
        release();
        if (frameImageRes instanceof OnLineFrameImageRes) {
            // A file that fails to decode gives null, passed through scaleToBitmap unchanged.
            bitmap1 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/01.webp"));
            bitmap2 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/02.webp"));
            bitmap3 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/03.webp"));
        } else {
            bitmap1 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/01.webp"));
            bitmap2 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/02.webp"));
            bitmap3 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/03.webp"));
        }

        // Each view gets the bitmap with the same number.
        imageView1.setImageBitmap(bitmap1);
        imageView2.setImageBitmap(bitmap2);
        imageView3.setImageBitmap(bitmap3);
    }

    @Override
    public void release() {
        initBitmap(bitmap1);
        initBitmap(bitmap2);
        initBitmap(bitmap3);
    }
}
