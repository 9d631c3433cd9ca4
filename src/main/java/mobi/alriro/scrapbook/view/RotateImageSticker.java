/*
 * Reads the current rotation angle from the sticker's transform.
 */
package mobi.alriro.scrapbook.view;

import android.graphics.Matrix;

import mobi.alriro.collagequick.widget.ImageSticker;

public class RotateImageSticker extends ImageSticker {

	public RotateImageSticker(int id) {
		super(id);
	}

	public float getStickerDegree(){
		float[] values = new float[9];
		if(transform!=null) {
			transform.getValues(values);
		}
		Matrix vmx=transform;
		// If transform is null the values stay zero, and atan2(0, 0) gives 0.
		float degree =  (float)(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
		return degree;
	}
}
