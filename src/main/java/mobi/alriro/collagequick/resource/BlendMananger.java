/*
 * Holds, once per process, the ten blend-mode choices, each pairing a label and an asset icon with
 * a GLBlendMode. Positions in the list are the indexes callers pass to getRes(int) and receive
 * from getIndexOfBlendModel, with Original (NORMAL) at 0.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BlendMananger implements WBManager {

	/**
	 * Fixed after construction; the order defines each mode's index.
	 */
	private List<BlendModelRes> resList;

	private static BlendMananger itemManager;

	private BlendMananger(Context context) {
		resList = new ArrayList<BlendModelRes>();
		resList.add(initAssetsItem(context,"Original",				"blend_model/pip_blending_none.png",GLBlendMode.NORMAL));
		resList.add(initAssetsItem(context,"Darken",				"blend_model/pip_blending_darken.png",GLBlendMode.DARKEN));
		resList.add(initAssetsItem(context,"Hard Light",			"blend_model/pip_blending_hard_light.png",GLBlendMode.HARD_LIGHT));
		resList.add(initAssetsItem(context,"Lighten",				"blend_model/pip_blending_lighten.png",GLBlendMode.LIGHTEN));
		resList.add(initAssetsItem(context,"Linear Light",			"blend_model/pip_blending_linear_light.png",GLBlendMode.LINEAR_LIGHT));
		resList.add(initAssetsItem(context,"Multiply",				"blend_model/pip_blending_multiply.png",GLBlendMode.MULTIPLY));
		resList.add(initAssetsItem(context,"Overlay",				"blend_model/pip_blending_overlay.png",GLBlendMode.OVERLAY));
		resList.add(initAssetsItem(context,"Screen",				"blend_model/pip_blending_screen.png",GLBlendMode.SCREEN));
		resList.add(initAssetsItem(context,"Soft Light",			"blend_model/pip_blending_soft_light.png",GLBlendMode.SOFT_LIGHT));
		resList.add(initAssetsItem(context,"Color Burn",			"blend_model/pip_blending_color_burn.png",GLBlendMode.COLOR_BURN));
	}

	/**
	 * Lazily creates the single instance; the context from the first call is the one every
	 * resource keeps.
	 */
	public static BlendMananger getInstance(Context context){
		if(itemManager ==null){
			itemManager =new BlendMananger(context);
		}
		return itemManager;
	}
	
	
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(String name) {
		return null;
	}

	public boolean contains(WBRes res) {
		// Uses List.contains, so membership follows the resources' equals.
		return resList.contains(res);
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

	@Override
	public BlendModelRes getRes(int index) {
		// Throws IndexOutOfBoundsException outside 0 to 9.
		return resList.get(index);
	}

	private BlendModelRes initAssetsItem(Context context,String name, String icon,GLBlendMode type){
		// Sets only the icon and the mode; no image file is given.
		BlendModelRes res = new BlendModelRes();
		res.setContext(context);
		res.setName(name);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(icon);
		res.setBlendMode(type);
		return res;
	}

	public int getIndexOfBlendModel(GLBlendMode mode){
		// Returns the position of the first entry whose mode is == the argument. A mode not in the
		// list, or null, yields 0, which is Original (NORMAL). For example, SCREEN gives 7.
		for (BlendModelRes res:resList) {
			if(res.getBlendMode() == mode){
				return resList.indexOf(res);
			}
		}
		return 0;
	}

}
