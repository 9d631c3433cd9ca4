/*
 * Builds one shared, ordered list of 19 color-tone filter entries for a filter list adapter and
 * answers lookups by position, name or filter type. The entries are a "none" entry followed by
 * three color groups labelled A, B and C, and each group shares one swatch color. release disposes
 * the entries and drops the shared instance, so the next getSingletManager call builds a new one.
 * delNone can take one entry out of the shared list.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;
import android.graphics.Color;

import filterres.AsyncIconResource;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.widget.adapters.FilterListAdapter;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

public class FilterArtManager implements FilterListAdapter.IFilterResManager {
	private List<AsyncIconResource> resList = new ArrayList<AsyncIconResource>();
	private String strValue;
	private static FilterArtManager bManager=null;
	private Context mContext;

	public static FilterArtManager getSingletManager(Context context){
		if(bManager==null)
			bManager=new FilterArtManager(context);
		return bManager;
	}

	/**
	 * The first entry of each color group (f1, f4 and f14) is built with id 2, f0 gets id 1, and
	 * the rest carry no id. Names are not in numeric order, since f8 and f9 sit in group A, so
	 * look entries up by name rather than by position.
	 */
	protected FilterArtManager(Context context) {
		mContext=context;

		resList.add(initAssetItem(1,"f0", GPUFilterType.NOFILTER, mContext.getString(R.string.none),Color.parseColor("#3D3F42")));
		resList.add(initAssetItem(2,"f1", GPUFilterType.TONE_YOUNG,"A1", Color.parseColor("#ABC27C")));
		resList.add(initAssetItem("f2", GPUFilterType.TONE_WARM,"A2", Color.parseColor("#ABC27C")));
		resList.add(initAssetItem("f3", GPUFilterType.TONE_NATURAL, "A3",Color.parseColor("#ABC27C")));
		resList.add(initAssetItem("f8", GPUFilterType.TONE_ONCE,"A4", Color.parseColor("#ABC27C")));
		resList.add(initAssetItem("f9", GPUFilterType.TONE_CUPCAKE, "A5",Color.parseColor("#ABC27C")));

		resList.add(initAssetItem(2,"f4", GPUFilterType.TONE_ROMANCE, "B1",Color.parseColor("#E68585")));
		resList.add(initAssetItem("f5", GPUFilterType.TONE_PURE, "B2",Color.parseColor("#E68585")));
		resList.add(initAssetItem("f6", GPUFilterType.TONE_TIME, "B3",Color.parseColor("#E68585")));
		resList.add(initAssetItem("f7", GPUFilterType.TONE_MORNING,"B4", Color.parseColor("#E68585")));
		resList.add(initAssetItem("f10", GPUFilterType.TONE_FROYO,"B5", Color.parseColor("#E68585")));
		resList.add(initAssetItem("f11", GPUFilterType.TONE_ECLAIR, "B6",Color.parseColor("#E68585")));
		resList.add(initAssetItem("f12", GPUFilterType.TONE_APPLE,"B7", Color.parseColor("#E68585")));
		resList.add(initAssetItem("f13", GPUFilterType.TONE_CHERRY,"B8", Color.parseColor("#E68585")));

		resList.add(initAssetItem(2,"f14", GPUFilterType.TONE_COCONUT,"C1", Color.parseColor("#8BADA3")));
		resList.add(initAssetItem("f15", GPUFilterType.TONE_PINK,"C2", Color.parseColor("#8BADA3")));
		resList.add(initAssetItem("f16", GPUFilterType.TONE_YELLOW,"C3", Color.parseColor("#8BADA3")));
		resList.add(initAssetItem("f17", GPUFilterType.TONE_HULK, "C4",Color.parseColor("#8BADA3")));
		resList.add(initAssetItem("f18", GPUFilterType.TONE_BLUE,"C5", Color.parseColor("#8BADA3")));
	}

	/**
	 * Disposes the entries, then clears the shared reference so the next getSingletManager call
	 * builds a fresh list with that call's context. An instance that a caller still holds keeps
	 * its disposed entries.
	 */
	public void release()
	{
		dispose();
		bManager=null;
	}
	@Override
	public void dispose() {
		if(resList!=null){
		for (AsyncIconResource res : resList) {
			res.dispose();
		}}
	}


	/**
	 * Every entry from either builder gets icon type FILTERED and white label text.
	 */
	protected AsyncIconResource initAssetItem(String name,GPUFilterType filterType,String showText,int color){
		AsyncIconResource res = new AsyncIconResource();
		res.setContext(mContext);
		res.setName(name);
		res.setColor(color);
		res.setIconType(WBRes.LocationType.FILTERED);
		res.setFilterType(filterType);
		res.setIsShowText(true);
		res.setTextColor(Color.WHITE);
		res.setShowText(showText);
		return res;
	}
	protected AsyncIconResource initAssetItem(int id,String name,GPUFilterType filterType,String showText,int color){
		AsyncIconResource res = new AsyncIconResource();
		res.setContext(mContext);
		res.setName(name);
		res.setColor(color);
		res.setIconType(WBRes.LocationType.FILTERED);
		res.setFilterType(filterType);
		res.setIsShowText(true);
		res.setTextColor(Color.WHITE);
		res.setShowText(showText);
		res.setId(id);
		return res;
	}
	
	/**
	 * Removes at most one entry, the first whose item type is 1, then stops, so later positions
	 * shift by only one. Because the instance is shared, the removal holds for every caller until
	 * release.
	 */
	public void delNone(){
		for(int i=0;i<resList.size();i++){
			if(resList.get(i).getItemType()==1){
				resList.remove(i);
				break;
			}
		}
	}
	
	@Override
	public int getCount() 
	{
		return resList.size();
	}
	
	@Override
	public WBRes getRes(int i)
	{
		return resList.get(i);
	}

	@Override
	public WBRes getRes(String name) 
	{
		for(int i = 0; i < resList.size(); i++)
		{
			WBRes res = resList.get(i);
			if(res.getName().compareTo(name) == 0) return res;
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

	/**
	 * Returns the first position whose filter type is identical to the argument, or 0 on a miss,
	 * which is the same value as a match at the first position. For example, TONE_WARM gives 2
	 * while the list is unchanged.
	 */
	public int getIndexOf(GPUFilterType filterType) {
		for (int i = 0; i < resList.size(); i++) {
			if (resList.get(i).getFilterType() == filterType)
				return i;
		}
		return 0;
	}


	
}
