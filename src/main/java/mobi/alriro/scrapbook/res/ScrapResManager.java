/*
 * Builds a lazily created, process-wide list of fifteen scrap layouts, numbered 1 to 15, each read
 * from its JSON asset under scrap/ when the instance is constructed. getInstance keeps the Context
 * from its first call, and later calls return the same list whatever Context they pass.
 * getScrapRes maps a 1-based layout number onto the list.
 */
package mobi.alriro.scrapbook.res;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ScrapResManager implements WBManager{

	private List<ScrapRes> resList;
	private Context context;

	private static ScrapResManager scrapResManager;

	public static ScrapResManager getInstance(Context context) {
		if (scrapResManager == null) {
			scrapResManager = new ScrapResManager(context);
		}
		return scrapResManager;
	}


	private ScrapResManager(Context context){
		this.context = context;

		resList=new ArrayList<ScrapRes>();
		// Every asset is opened and parsed here, so construction does all the file work up front.
		// A missing or malformed file leaves that item's jsonObject null instead of failing the
		// whole list.
		resList.add(initAssetItem(context, "scrap_1", "scrap/scrap_1.json", 1));
		resList.add(initAssetItem(context, "scrap_2", "scrap/scrap_2.json", 2));
		resList.add(initAssetItem(context, "scrap_3", "scrap/scrap_3.json", 3));
		resList.add(initAssetItem(context, "scrap_4", "scrap/scrap_4.json", 4));
		resList.add(initAssetItem(context, "scrap_5", "scrap/scrap_5.json", 5));
		resList.add(initAssetItem(context, "scrap_6", "scrap/scrap_6.json", 6));
		resList.add(initAssetItem(context, "scrap_7", "scrap/scrap_7.json", 7));
		resList.add(initAssetItem(context, "scrap_8", "scrap/scrap_8.json", 8));
		resList.add(initAssetItem(context, "scrap_9", "scrap/scrap_9.json", 9));
		resList.add(initAssetItem(context, "scrap_10", "scrap/scrap_10.json", 10));
		resList.add(initAssetItem(context, "scrap_11", "scrap/scrap_11.json", 11));
		resList.add(initAssetItem(context, "scrap_12", "scrap/scrap_12.json", 12));
		resList.add(initAssetItem(context, "scrap_13", "scrap/scrap_13.json", 13));
		resList.add(initAssetItem(context, "scrap_14", "scrap/scrap_14.json", 14));
		resList.add(initAssetItem(context, "scrap_15", "scrap/scrap_15.json", 15));
	}

	protected ScrapRes initAssetItem(Context context,  String name, String assertPath, int number) {
		ScrapRes item=new ScrapRes();
		// The context must be set before loadDataFromFile, which reads the asset through it.
		item.setContext(context);
		item.setImageNumber(number);
		item.setLayoutPath(assertPath);
		item.loadDataFromFile();
		item.setIconType(WBRes.LocationType.ASSERT);
		return item;
	}

	public ScrapRes getScrapRes(int position){

		// Positions are 1-based and 0 is treated as 1, so both return the first layout. For
		// example, 3 returns index 2, and values below 0 or above 15 throw
		// IndexOutOfBoundsException.
		if(position==0)
			position=1;

		return resList.get(position-1);
	}


	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		return null;
	}

	@Override
	public WBRes getRes(String key) {
		return null;
	}

	@Override
	public boolean isRes(String key) {
		return false;
	}


}
