/*
 * Animates one randomly chosen asset image that rises from the bottom, slows, then falls while
 * spinning. initItem fixes the bitmap and paint once; loopInit sets a new start position, speed,
 * drift and spin step; move advances the position fields and the matrix together, and draw renders
 * the bitmap through that matrix. Leaving past the bottom or either side restarts the item through
 * loopInit.
 */
package mobi.alriro.lghparticleview.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import java.util.Random;

import mobi.alriro.lghparticleview.base.BaseItem;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class EmojiItem extends BaseItem {
	private Bitmap bmp;

	private float posX_positive;
	private float posY_positive;
	private Paint mPaint;
	private Matrix mMatrix;
	private Random random;
	private float degrees;
	/** 幅度 */
	private float distance;
	/** 基本速度 */
	private float baseSpeed;
	/** 速度所占比例 */
	private float speedFactor;
	private float finalDx = 0;
	private float finalDY = 0;
	private float halfWidth;
	private float halfHeight;

	private Context mContext;

	public EmojiItem(Context context, int width, int height, Resources resources) {
		super(width, height, resources);
		this.mContext = context;
		initItem();
	}


	private void initItem() {
		random = new Random();
		bmp = getSnowBitmap(random.nextInt(11));// 判断图片
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// 153 of 255 makes the image about 60% opaque.
		mPaint.setAlpha(153);
		mMatrix = new Matrix();
		halfWidth = bmp.getWidth() / 2;
		halfHeight = bmp.getHeight() / 2;
		distance = 200 + random.nextInt(300);// 幅度
		loopInit();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bmp, mMatrix, mPaint);
	}
	
	@Override
	public void move() {
		// 上下浮动
		if (finalDY >= 0.17f) {
			finalDY = Math.abs(finalDY) * 0.98f;
		} else {
			finalDY = -Math.abs(finalDY) * 1.02f;
		}
		posX_positive += finalDx;
		posY_positive -= finalDY;

		// The reset runs before the translate below, so this frame's step and spin land on top of
		// the new start position.
		if (posY_positive > height || posX_positive < 0
				|| posX_positive > width) {
			loopInit();
		}
		mMatrix.postTranslate(finalDx, -finalDY);
		// Map the bitmap's centre through the matrix so each rotation pivots about the image's
		// current centre; rotations accumulate, so the item keeps spinning.
		float[] dst = new float[] { halfWidth, halfHeight };
		mMatrix.mapPoints(dst);
		mMatrix.postRotate(degrees, dst[0], dst[1]);
	}

	private void loopInit() {
		// 底部上升
		posX_positive = random.nextInt(ScreenInfoUtil.screenWidth(mContext));
		posY_positive = height - random.nextInt(ScreenInfoUtil.dip2px(mContext, 15));
		speedFactor = random.nextFloat() + 0.5f;
		baseSpeed = random.nextInt(ScreenInfoUtil.dip2px(mContext, 10)) + 5;
		// With baseSpeed 10 and speedFactor 1.0 the item starts rising 2.5 pixels per frame.
		finalDY = (baseSpeed * speedFactor / 4f);
		// Each case picks a rightward or leftward drift below one pixel per frame and a fixed
		// per-frame rotation step in degrees.
		switch (random.nextInt(10)) {
		case 0:
			finalDx = random.nextFloat();
			degrees = -1f;
			break;
		case 1:
			finalDx = -random.nextFloat();
			degrees = 1f;
			break;
		case 2:
			finalDx = random.nextFloat();
			degrees = -2.5f;
			break;
		case 3:
			finalDx = -random.nextFloat();
			degrees = 2.3f;
			break;
		case 4:
			finalDx = random.nextFloat();
			degrees = -2.0f;
			break;
		case 5:
			finalDx = -random.nextFloat();
			degrees = -2.3f;
			break;
		case 6:
			finalDx = random.nextFloat();
			degrees = 2.3f;
			break;
		case 7:
			finalDx = -random.nextFloat();
			degrees = 2.5f;
			break;
		case 8:
			finalDx = random.nextFloat();
			degrees = -2.3f;
			break;
		case 9:
			finalDx = random.nextFloat();
			degrees = -1.5f;
			break;
		}
		mMatrix.setTranslate(posX_positive, posY_positive);
	}

	/**
	 * Indices 0 to 10 map to the eleven asset images; any other index leaves the path null.
	 */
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
	public float currentLocation(int c) {
		return 0;
	}

	@Override
	public void destory() {
		
	}
}
