/*
 * Builds a fixed list of shape resources, each an icon and an image read from the app's assets,
 * and serves them by index or by name through WBManager. The single instance is created on the
 * first getInstance call, and the list is filled at that point according to
 * CutoutSysConfig.isVlogu. When that flag is true, S2 and S7 to S10 are skipped, leaving 5 entries
 * instead of 10.
 */
package mobi.alriro.cutoutlayout.res;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.cutoutlayout.utils.CutoutSysConfig;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ShapeManager implements WBManager {
	/**
	 * Created lazily and kept for the process; the Context from the first getInstance call is the
	 * one stored in every resource.
	 */
	private static ShapeManager shapeManager;
	private List<WBRes> resList ;
	private ShapeManager(Context context){
		resList = new ArrayList<WBRes>();


		//1
		resList.add(initResItem(
				context,"S1","shape/icon/01.webp","shape/path/1.xml"));

		// 2
		if(!CutoutSysConfig.isVlogu){
			resList.add(initResItem(
					context,"S2","shape/icon/02.webp","shape/res/02.png"));
		}


		//3
		resList.add(initResItem(
				context,"S3","shape/icon/03.webp","shape/path/3.xml"));
		//4
		resList.add(initResItem(
				context,"S4","shape/icon/04.webp","shape/path/4.xml"));
		//5
		resList.add(initResItem(
				context,"S5","shape/icon/05.webp","shape/path/5.xml"));
		//6
		resList.add(initResItem(
				context,"S6","shape/icon/06.webp","shape/path/6.xml"));

		if(!CutoutSysConfig.isVlogu) {
			//7
			resList.add(initResItem(
					context, "S7", "shape/icon/07.webp", "shape/res/07.webp"));
			//8
			resList.add(initResItem(
					context, "S8", "shape/icon/08.webp", "shape/res/08.webp"));
			//9
			resList.add(initResItem(
					context, "S9", "shape/icon/09.webp", "shape/res/09.webp"));
			//10
			resList.add(initResItem(
					context, "S10", "shape/icon/10.webp", "shape/res/10.webp"));
		}
	}

	public static ShapeManager getInstance(Context context){
		if(shapeManager==null){
			shapeManager=new ShapeManager(context);
		}
		return shapeManager;
	}
	
	/**
	 * Both icon and image use the ASSERT location type, so the file names are relative asset
	 * paths.
	 */
	private WBImageRes initResItem(Context context, String id, String icon, String pic) {
		 
		WBImageRes imageRes = new WBImageRes();
		imageRes.setContext(context);
		imageRes.setIconType(WBRes.LocationType.ASSERT);
		imageRes.setImageType(WBRes.LocationType.ASSERT);
		
		imageRes.setName(id);
		icon.getBytes();
		imageRes.setIconFileName(icon);
		imageRes.setImageFileName(pic);
		return imageRes;
		
		 
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int index) {
		return resList.get(index);
	}

	@Override
	public WBRes getRes(String name) {
		// A linear scan that returns the first entry whose name equals the argument, or null if
		// none matches.
		WBRes res = null;
		for (int i = 0; i < resList.size(); i++) {
			res = resList.get(i);
			if( res.getName().compareTo(name)==0){
				return res;
			}
		}
		return null;
	}
	
	@Override
	public boolean isRes(String name){
		// Returns false for every name.
		return false;
	}
	
	

}
