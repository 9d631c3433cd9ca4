/*
 * Animates one randomly chosen asset image falling from the top edge at a steady speed while
 * spinning. init picks the bitmap and paint once, loopInit sets a start position, speed and spin
 * step, move advances the position and the matrix together, and draw renders through the matrix.
 * Once the item passes the bottom, loopInit restarts it near the top.
 */
package mobi.alriro.lghparticleview.money;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import java.util.Random;

import mobi.alriro.lghparticleview.base.BaseItem;

/**
 * 飘雪效果
 * 
 */
public class MoneyItem extends BaseItem {
	private Bitmap snowBitmap;

	private float posX;
	private float posY;
	private Paint paint;
	private Matrix mMatrix_UP;
	private Random random;

	private float degrees;
	/** 基本速度 */
	private float baseSpeed;
	/** 速度所占比例 */
	private float speedFactor;

	private float finalDx = 0;

	private float halfWidth;
	private float halfHeight;

	public MoneyItem(int width, int height, Resources resources) {
		super(width, height, resources);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAlpha(153);
		random = new Random();
		snowBitmap = getSnowBitmap(random.nextInt(11));//随机图片
		mMatrix_UP = new Matrix();
		halfWidth = snowBitmap.getWidth() / 2;
		halfHeight = snowBitmap.getHeight() / 2;
		loopInit();
	}

	public Bitmap getSnowBitmap(int i) {
		String fileName = null;
		switch (i) {
		case 0:
			fileName = "img/01.png";
			break;
		case 1:
			fileName = "img/02.png";
			break;
		case 2:
			fileName = "img/03.png";
			break;
		case 3:
			fileName = "img/04.png";
			break;
		case 4:
			fileName = "img/05.png";
			break;
		case 5:
			fileName = "img/06.png";
			break;
		case 6:
			fileName = "img/07.png";
			break;
		case 7:
			fileName = "img/08.png";
			break;
		case 8:
			fileName = "img/09.png";
			break;
		case 9:
			fileName = "img/10.png";
			break;
		case 10:
			fileName = "img/11.png";
			break;
		}
		return getImageFromAssetsFile(resources,fileName,1);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.FILTER_BITMAP_FLAG));
		
		canvas.drawBitmap(snowBitmap, mMatrix_UP, paint);
	}
	
    private void loopInit() {
		// Start at a random x across the view width and within 15 pixels of the top.
		posX = random.nextInt(width);
		posY = random.nextInt(15);
		speedFactor = random.nextFloat() + 0.5f;
		baseSpeed = 5 + random.nextInt(10);
		// Case 0 leaves degrees unchanged: zero on the first call, the earlier spin step after a
		// restart. nextInt(1) only returns 0, so finalDx stays 0 and the item falls straight down.
		switch (random.nextInt(10)) {
		case 0:
			;
			break;
		case 1:
		case 2:
			degrees = 0.25f;
			break;
		case 3:
			finalDx += -random.nextInt(1);
			degrees = -0.35f;
			break;
		case 4:
		case 5:
			degrees = -0.25f;
			break;
		case 6:
		case 7:
			degrees = -0.3f;
			break;
		case 8:
		case 9:
			degrees = 0.35f;
			finalDx += random.nextInt(1);
			break;
		}
		mMatrix_UP.setTranslate(posX, posY);
	}

	@Override
	public float currentLocation(int c) {
		return 0;
	}

	

	@Override
	public void move() {
		posX += finalDx;
		// Fall step per frame, e.g. baseSpeed 10 and speedFactor 1.0 give 10 × 1.0 / 5 × 1.02 =
		// 2.04 pixels.
		posY += baseSpeed * speedFactor / 5 * 1.02f;
		
		if (posY > height ) {
			loopInit();
		}
		mMatrix_UP.postTranslate(finalDx, baseSpeed * speedFactor / 5 * 1.02f);

		// Rotate about the bitmap's current centre, so the spin accumulates frame by frame.
		float[] dst = new float[] { halfWidth, halfHeight };
		mMatrix_UP.mapPoints(dst);
		mMatrix_UP.postRotate(degrees, dst[0], dst[1]);
	}

	@Override
	public void destory() {
		// Nulls the bitmap, so call this only after the item's last draw.
		if (snowBitmap != null && !snowBitmap.isRecycled()) {
			snowBitmap.recycle();
			snowBitmap = null;
		}
	}

}
