/*
 * Shows a three-image frame whose layout holds img_01 to img_03, filled from 01.webp to 03.webp.
 * The constructor keeps the resource and calls initView, which inflates, binds the views and calls
 * loadBitmapList. Loading recycles the previous bitmaps, reads from the downloaded folder for an
 * OnLineFrameImageRes or the bundled path otherwise, and scales each result.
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

public class Flower02Frame extends FrameView {

	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;

	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;

	/**
	 * The resource is stored before initView because loadBitmapList reads it right away.
	 */
	public Flower02Frame(@NonNull Context context, FrameImageRes frameImageRes) {
		super(context);
		this.frameImageRes = frameImageRes;
		initView();
	}

	@Override
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_flower_frame_02, this, true);

		// Found before loading, since loadBitmapList sets images on these views.
		imageView1 = (ImageView) findViewById(R.id.img_01);
		imageView2 = (ImageView) findViewById(R.id.img_02);
		imageView3 = (ImageView) findViewById(R.id.img_03);

		loadBitmapList();
	}

	@Override
	public void loadBitmapList(){
		// Earlier bitmaps are recycled before new ones replace the fields; null fields are
		// skipped.
		release();
		if (frameImageRes instanceof OnLineFrameImageRes) {
			// A file that cannot be decoded yields null, which scaleToBitmap returns as is.
			bitmap1 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/01.webp"));
			bitmap2 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/02.webp"));
			bitmap3 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/03.webp"));
		} else {
			bitmap1 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/01.webp"));
			bitmap2 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/02.webp"));
			bitmap3 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/03.webp"));
		}

		// A null bitmap leaves its view without an image.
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
