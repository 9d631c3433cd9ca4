/*
 * Holds a fixed list of nine border choices, each a ColorRes that pairs a swatch image from the
 * app's assets with a color int, and serves them by position or by name through the WBManager
 * methods. One shared instance is built on the first request and kept for the life of the process.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BorderColorManager implements WBManager {

	private List<ColorRes> resList = new ArrayList<ColorRes>();
	private static BorderColorManager manager=null;
	/**
	 * Entry order is the display order. The "none" entry carries color 0, which as an ARGB int is
	 * fully transparent.
	 */
	private BorderColorManager(Context context){
		resList.add(initItem(context, "none", "border/img_00.png", 0));
		resList.add(initItem(context, "01", "border/img_01.png", Color.parseColor("#ffffff")));
		resList.add(initItem(context, "02", "border/img_02.png", Color.parseColor("#000000")));
		resList.add(initItem(context, "03", "border/img_03.png", Color.parseColor("#e5c9ea")));
		resList.add(initItem(context, "04", "border/img_04.png", Color.parseColor("#fafa68")));
		resList.add(initItem(context, "05", "border/img_05.png", Color.parseColor("#ff9574")));
		resList.add(initItem(context, "06", "border/img_06.png", Color.parseColor("#81d0ab")));
		resList.add(initItem(context, "07", "border/img_07.png", Color.parseColor("#a090c9")));
		resList.add(initItem(context, "08", "border/img_08.png", Color.parseColor("#005e2d")));
	}
	
	/**
	 * Only the first call creates the instance, so every entry keeps the context passed then and
	 * later contexts are not used.
	 */
	public static BorderColorManager getInstance(Context context){
		if(manager==null) manager=new BorderColorManager(context);
		return manager;
	}
	
	private ColorRes initItem(Context context, String showText ,String bmpPath, int color){
		ColorRes res=new ColorRes();
		res.setContext(context);
		res.setShowText(showText);
		res.setName(showText);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(bmpPath);
		res.setColor(color);
		return res;
	}
	
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int i) {
		return resList.get(i);
	}


	/**
	 * Returns the first entry whose name equals the argument, or null when none does; a null name
	 * throws from String.compareTo.
	 */
	@Override
	public WBRes getRes(String name) {
		for(int i = 0; i < resList.size(); i++){
			WBRes res = resList.get(i);
			if(res.getName().compareTo(name) == 0) return res;
		}
		return null;
	}

	/**
	 * Gives false for every name.
	 */
	@Override
	public boolean isRes(String name) {
		return false;
	}
}
