/*
 * Stores a mask decor's state as two nested mementos, a shape style and a brush, both null until
 * set. instanceMaterialObject creates a new default MaskDecor on each call and does not pass these
 * mementos to it.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MaskBrushMeo;

import decor.MaskDecor;

/**
 * 蒙版备忘录
 * 
 */
public class MaskDecorMeo extends MaterialDecorMeo {

	private static final long serialVersionUID = 1L;

	/**
	 * 蒙版形状对象
	 */
	private BaseMaskStyleMeo maskStyleMeo;

	/**
	 * 蒙版画笔对象
	 */
	private MaskBrushMeo maskBrushMeo;

	public MaskDecorMeo() {

	}

	public MaskBrushMeo getMaskBrushMeo() {
		return maskBrushMeo;
	}

	public BaseMaskStyleMeo getMaskStyleMeo() {
		return maskStyleMeo;
	}

	/**
	 * 实例化蒙版对象
	 * 
	 * @return 蒙版对象
	 */
	@Override
	public BaseMaterial instanceMaterialObject() {
		// Each call builds a new instance, and none of the style or brush state is applied here.
		return new MaskDecor();
	}

	public void setMaskBrushMeo(MaskBrushMeo maskBrushMeo) {
		this.maskBrushMeo = maskBrushMeo;
	}

	public void setMaskStyleMeo(BaseMaskStyleMeo maskStyleMeo) {
		this.maskStyleMeo = maskStyleMeo;
	}

}
