package mobi.alriro.collagequick.activity.loader;

import android.content.Intent;

import mobi.alriro.collagequick.activity.CollageActivityX;

/**
 * Subclasses read the launch intent and set up the activity's project data.
 */
public abstract class BaseProjectLoader {

	/**
	 * 初始化
	 *
	 * @param intent 意图
	 * @param context 上下文
	 */
	public abstract void initialize(Intent intent, CollageActivityX context);

}
