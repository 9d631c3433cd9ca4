/*
 * Shows a frame built from four webp images, each in its own ImageView of an inflated layout. The
 * constructor stores the frame resource and runs initView, which inflates the layout, finds the
 * four views and calls loadBitmapList. loadBitmapList recycles any earlier bitmaps. It then
 * decodes 01.webp to 04.webp, from the downloaded folder for an OnLineFrameImageRes or from the
 * bundled path otherwise, and passes each through scaleToBitmap before showing it.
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

public class AcidGraphic03Frame extends FrameView {

	/**
	 * Decoded from 01.webp to 04.webp in that order; release recycles them before the next load
	 * replaces them.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;

	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;

	/**
	 * frameImageRes must be set before initView, because loadBitmapList reads it at once to build
	 * the file paths.
	 */
	public AcidGraphic03Frame(@NonNull Context context, FrameImageRes frameImageRes) {
		super(context);
		this.frameImageRes = frameImageRes;
		initView();
	}

	@Override
	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_acid_graphic03, this, true);

		// The views have to be found before loadBitmapList runs, since it calls setImageBitmap on
		// each one.
		imageView1 = (ImageView) findViewById(R.id.img_01);
		imageView2 = (ImageView) findViewById(R.id.img_02);
		imageView3 = (ImageView) findViewById(R.id.img_03);
		imageView4 = (ImageView) findViewById(R.id.img_04);

		loadBitmapList();
	}

	@Override
	public void loadBitmapList() {
		// On the first load all four fields are null and initBitmap skips them; on a reload the
		// old bitmaps are recycled before new ones are decoded.
		release();
		if (frameImageRes instanceof OnLineFrameImageRes) {
			// If a file cannot be decoded, decodeFile yields null, and scaleToBitmap hands that
			// null back unchanged.
			bitmap1 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/01.webp"));
			bitmap2 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/02.webp"));
			bitmap3 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/03.webp"));
			bitmap4 = scaleToBitmap(BitmapFactory.decodeFile(((OnLineFrameImageRes) frameImageRes).getOriginalPath() + "/04.webp"));
		} else {
			bitmap1 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/01.webp"));
			bitmap2 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/02.webp"));
			bitmap3 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/03.webp"));
			bitmap4 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/04.webp"));
		}

		// Bitmap N goes to img_0N, so file 03.webp ends up in img_03.
		imageView1.setImageBitmap(bitmap1);
		imageView2.setImageBitmap(bitmap2);
		imageView3.setImageBitmap(bitmap3);
		imageView4.setImageBitmap(bitmap4);
	}

	@Override
	public void release() {
		initBitmap(bitmap1);
		initBitmap(bitmap2);
		initBitmap(bitmap3);
		initBitmap(bitmap4);
	}
}
