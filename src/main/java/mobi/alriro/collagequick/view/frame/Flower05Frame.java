/*
 * Shows a two-image frame, loading 01.webp into img_01 and 02.webp into img_02 of its inflated
 * layout. Construction stores the resource and calls initView, which inflates, binds both views
 * and runs loadBitmapList. Loading recycles the previous pair, then reads from the downloaded
 * folder for an OnLineFrameImageRes, or the bundled path otherwise, scaling each bitmap.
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

public class Flower05Frame extends FrameView {

	private Bitmap bitmap1;
	private Bitmap bitmap2;

	private ImageView imageView1;
	private ImageView imageView2;

	/**
	 * frameImageRes has to be set before initView builds paths from it.
	 */
	public Flower05Frame(@NonNull Context context, FrameImageRes frameImageRes) {
		super(context);
		this.frameImageRes = frameImageRes;
		initView();
	}

	@Override
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_flower_frame_05, this, true);

		imageView1 = (ImageView) findViewById(R.id.img_01);
		imageView2 = (ImageView) findViewById(R.id.img_02);

		loadBitmapList();
	}

	@Override
	public void loadBitmapList(){
		// On a first load both fields are null and initBitmap skips them.
		release();
		if (frameImageRes instanceof OnLineFrameImageRes) {
			// Decode failures give null, which passes through scaleToBitmap unchanged.
			bitmap1 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/01.webp"));
			bitmap2 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/02.webp"));
		} else {
			bitmap1 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/01.webp"));
			bitmap2 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/02.webp"));
		}

		imageView1.setImageBitmap(bitmap1);
		imageView2.setImageBitmap(bitmap2);
	}

	@Override
	public void release(){
		initBitmap(bitmap1);
		initBitmap(bitmap2);
	}
}
