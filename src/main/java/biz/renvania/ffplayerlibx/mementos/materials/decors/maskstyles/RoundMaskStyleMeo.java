/*
 * Holds the same four values as RectMaskStyleMeo, two stretch factors and an ellipse width and
 * height, but builds a RoundMaskStyle. The two classes share no code beyond BaseMaskStyleMeo.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import mask.MaskStyle;
import mask.RoundMaskStyle;

/**
 * 圆形蒙板样式备忘录
 *
 */
public class RoundMaskStyleMeo extends BaseMaskStyleMeo {
	private static final long serialVersionUID = 1L;

	/**
	 * Both stretch factors default to 1, while width and height default to 0.
	 */
	private float scaleDx = 1f; // 拉伸比例x
	private float scaleDy = 1f; // y

	// 椭圆
	private float width; // 宽度
	private float height; // 高度

	public RoundMaskStyleMeo() {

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
		return new RoundMaskStyle();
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
