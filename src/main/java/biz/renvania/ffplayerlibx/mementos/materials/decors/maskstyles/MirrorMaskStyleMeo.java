/*
 * Adds a line width, 0 until set, to the base mask memento and builds a MirrorMaskStyle from
 * instanceMaskStyle.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import mask.MaskStyle;
import mask.MirrorMaskStyle;

/**
 * 镜像蒙版样式备忘录
 * 
 */
public class MirrorMaskStyleMeo extends BaseMaskStyleMeo {
	private static final long serialVersionUID = 1L;

	/**
	 * 线条宽度
	 */
	private float lineWidth;

	public MirrorMaskStyleMeo() {

	}

	public float getLineWidth() {
		return lineWidth;
	}

	@Override
	public MaskStyle instanceMaskStyle() {
		return new MirrorMaskStyle();
	}

	/**
	 * The width is stored as given, with no range check.
	 */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

}
