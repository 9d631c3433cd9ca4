/*
 * Shows an eight-image frame, placing 01.webp to 08.webp into img_01 to img_08 of its inflated
 * layout. The constructor stores the resource and calls initView, which inflates, binds the eight
 * views and runs loadBitmapList. Unlike the frames with an online branch, loading here always
 * reads from frameImageRes.getFrameImagePath() through AssetBitmapLoader, whatever the resource's
 * type. Each load recycles the previous eight bitmaps first and scales every new one through
 * scaleToBitmap.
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

public class Christmas03Frame extends FrameView{
	/**
	 * Eight bitmaps, one per slot, decoded in file order; all eight are recycled by release.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;
	private Bitmap bitmap7;
	private Bitmap bitmap8;

	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	private ImageView imageView7;
	private ImageView imageView8;

	/**
	 * frameImageRes must be assigned before initView, since loadBitmapList uses it to build every
	 * path.
	 */
	public Christmas03Frame(@NonNull Context context, FrameImageRes frameImageRes) {
		super(context);
		this.frameImageRes = frameImageRes;
		initView();
	}

	@Override
	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_christmas_frame_03, this, true);

		// All eight views have to be bound before loadBitmapList, which sets an image on each.
		imageView1 = (ImageView) findViewById(R.id.img_01);
		imageView2 = (ImageView) findViewById(R.id.img_02);
		imageView3 = (ImageView) findViewById(R.id.img_03);
		imageView4 = (ImageView) findViewById(R.id.img_04);
		imageView5 = (ImageView) findViewById(R.id.img_05);
		imageView6 = (ImageView) findViewById(R.id.img_06);
		imageView7 = (ImageView) findViewById(R.id.img_07);
		imageView8 = (ImageView) findViewById(R.id.img_08);

		loadBitmapList();
	}

	@Override
	public void loadBitmapList() {
		// Recycles the bitmaps of any earlier load; the null fields of a first load are skipped.
		release();
		// Paths are the frame image path plus \"/01.webp\" through \"/08.webp\"; each result goes
		// through scaleToBitmap, which returns a null input unchanged.
		bitmap1 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/01.webp"));
		bitmap2 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/02.webp"));
		bitmap3 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/03.webp"));
		bitmap4 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/04.webp"));
		bitmap5 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/05.webp"));
		bitmap6 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/06.webp"));
		bitmap7 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/07.webp"));
		bitmap8 = scaleToBitmap(AssetBitmapLoader.loadBitmap(getResources(), frameImageRes.getFrameImagePath() + "/08.webp"));

		// Bitmap N is shown in imageView N, so 05.webp appears in img_05.
		imageView1.setImageBitmap(bitmap1);
		imageView2.setImageBitmap(bitmap2);
		imageView3.setImageBitmap(bitmap3);
		imageView4.setImageBitmap(bitmap4);
		imageView5.setImageBitmap(bitmap5);
		imageView6.setImageBitmap(bitmap6);
		imageView7.setImageBitmap(bitmap7);
		imageView8.setImageBitmap(bitmap8);
	}

	@Override
	public void release() {
		// Recycles all eight bitmaps; initBitmap ignores any that are null.
		initBitmap(bitmap1);
		initBitmap(bitmap2);
		initBitmap(bitmap3);
		initBitmap(bitmap4);
		initBitmap(bitmap5);
		initBitmap(bitmap6);
		initBitmap(bitmap7);
		initBitmap(bitmap8);
	}
}
