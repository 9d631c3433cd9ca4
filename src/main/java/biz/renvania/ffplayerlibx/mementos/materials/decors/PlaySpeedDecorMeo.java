/*
 * Records the playback speed multiple of a play-speed decor, which is 0 until set, and yields a
 * new PlaySpeedDecor from instanceMaterialObject.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import decor.PlaySpeedDecor;

/**
 * 播放速度附加样式
 *
 */
public class PlaySpeedDecorMeo extends MaterialDecorMeo {

	private static final long serialVersionUID = 1L;

	/**
	 * 播放速度倍数
	 */
	private float speedMultiple;

	public float getSpeedMultiple() {
		return speedMultiple;
	}

	@Override
	public BaseMaterial instanceMaterialObject() {
		return new PlaySpeedDecor();
	}

	/**
	 * There is no range check, so any float is stored.
	 */
	public void setSpeedMultiple(float speedMultiple) {
		this.speedMultiple = speedMultiple;
	}

}
