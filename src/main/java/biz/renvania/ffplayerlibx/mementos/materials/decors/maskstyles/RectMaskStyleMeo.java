/*
 * Adds width, height and horizontal and vertical stretch factors to the base mask memento and
 * builds a RectMaskStyle from instanceMaskStyle.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import mask.MaskStyle;
import mask.RectMaskStyle;

/**
 * 方形蒙板样式备忘录
 *
 */
public class RectMaskStyleMeo extends BaseMaskStyleMeo {
	private static final long serialVersionUID = 1L;
	private float width; // 宽度
	private float height; // 高度

	/**
	 * The stretch factors start at 1 while width and height start at 0, so a memento whose size
	 * was never set holds a zero-size rectangle.
	 */
	private float scaleDx = 1f; // 拉伸比例x
	private float scaleDy = 1f; // y

	public RectMaskStyleMeo() {

	}

	public float getHeight() {
		return height;
	}

	public float getScaleDx() {
		return scaleDx;
	}

	public float getScaleDy() {
		return scaleDy;
	}

	public float getWidth() {
		return width;
	}

	@Override
	public MaskStyle instanceMaskStyle() {
		return new RectMaskStyle();
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setScaleDx(float scaleDx) {
		this.scaleDx = scaleDx;
	}

	public void setScaleDy(float scaleDy) {
		this.scaleDy = scaleDy;
	}

	public void setWidth(float width) {
		this.width = width;
	}

}
