/*
 * Builds and serves the fixed list of frame choices the user can pick from. The constructor fills
 * one ordered list, and a single shared instance holds it. The list starts with a blank entry,
 * then grouped entries of two kinds: downloadable ones, whose icon and zip archive are given as
 * relative locations, and ones bundled in the app's assets, whose icon and image are local. The
 * WBManager methods read that list by position or by exact name. Nothing in this class adds or
 * removes entries after construction, so positions stay fixed once built.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 边框图片管理
 *
 */
public class FrameImageManager implements WBManager{

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	public static FrameImageManager frameImageManager;
	/**
	 * Context from the first getInstance call; every item built here is given this same context.
	 */
	private Context mContext;
	/**
	 * Ordered catalog read by getCount, getRes and getIndexOf. Position 0 is the blank entry, and
	 * the full list holds 74 items.
	 */
	private List<WBRes> resList;

	/**
	 * Only the context passed on the very first call is used; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static FrameImageManager getInstance(Context context){
		if(frameImageManager==null){
			frameImageManager = new FrameImageManager(context);
		}
		return frameImageManager;
	}

	/**
	 * Private so that instances come only from getInstance; the whole catalog is built here in one
	 * pass.
	 */
	private FrameImageManager(Context context) {
		mContext=context;
		if(resList==null){
			resList = new ArrayList<>();
			// Index 0 is the blank choice. Its name comes from a string resource, so it changes
			// with the device language. It has a null image path and an empty class name, and
			// because the four-argument overload is used, its group name stays null.
			resList.add(initAssetItem(context.getString(R.string.none), "frame/icon/img_frame_none.jpg", null, ""));

			// Downloadable entries take their arguments in this order: group, name, originalPath,
			// icon location, archive location, class name. They are added in display order, so
			// moving a line changes every later index.
			resList.add(initOnLieItem("XmasI", "XmasI01", "frame/XmasI/XmasI01/XmasI01",
					"frame/XmasI/icon/x01.webp", "frame/XmasI/XmasI01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("XmasI", "XmasI02", "frame/XmasI/XmasI02/XmasI02",
					"frame/XmasI/icon/x02.webp", "frame/XmasI/XmasI02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("XmasI", "XmasI03", "frame/XmasI/XmasI03/XmasI03",
					"frame/XmasI/icon/x03.webp", "frame/XmasI/XmasI03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("XmasI", "XmasI04", "frame/XmasI/XmasI04/XmasI04",
					"frame/XmasI/icon/x04.webp", "frame/XmasI/XmasI04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Xmas", "Xmas01", "frame/Xmas/Xmas01/Xmas01",
					"frame/Xmas/icon/x01.webp", "frame/Xmas/Xmas01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Xmas", "Xmas02", "frame/Xmas/Xmas02/Xmas02",
					"frame/Xmas/icon/x02.webp", "frame/Xmas/Xmas02.zip", "Summer06Frame"));
			resList.add(initOnLieItem("Xmas", "Xmas03", "frame/Xmas/Xmas03/Xmas03",
					"frame/Xmas/icon/x03.webp", "frame/Xmas/Xmas03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Xmas", "Xmas04", "frame/Xmas/Xmas04/Xmas04",
					"frame/Xmas/icon/x04.webp", "frame/Xmas/Xmas04.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Abstract", "Abstract01", "frame/Abstract/Abstract01/Abstract01",
					"frame/Abstract/icon/a01.webp", "frame/Abstract/Abstract01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Abstract", "Abstract02", "frame/Abstract/Abstract02/Abstract02",
					"frame/Abstract/icon/a02.webp", "frame/Abstract/Abstract02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Abstract", "Abstract03", "frame/Abstract/Abstract03/Abstract03",
					"frame/Abstract/icon/a03.webp", "frame/Abstract/Abstract03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Abstract", "Abstract04", "frame/Abstract/Abstract04/Abstract04",
					"frame/Abstract/icon/a04.webp", "frame/Abstract/Abstract04.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Y2K", "Y2K01", "frame/Y2K/Y2K01/Y2K01",
					"frame/Y2K/icon/y01.webp", "frame/Y2K/Y2K01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Y2K", "Y2K02", "frame/Y2K/Y2K02/Y2K02",
					"frame/Y2K/icon/y02.webp", "frame/Y2K/Y2K02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Y2K", "Y2K03", "frame/Y2K/Y2K03/Y2K03",
					"frame/Y2K/icon/y03.webp", "frame/Y2K/Y2K03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Y2K", "Y2K04", "frame/Y2K/Y2K04/Y2K04",
					"frame/Y2K/icon/y04.webp", "frame/Y2K/Y2K04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Y2K", "Y2K05", "frame/Y2K/Y2K05/Y2K05",
					"frame/Y2K/icon/y05.webp", "frame/Y2K/Y2K05.zip", "Summer05Frame"));

			// Bundled entries take their arguments in this order: group, name, icon asset, image
			// path, class name. They get the ASSERT icon type, so FrameImageRes.getIconBitmap
			// loads their icons from assets. These six sit at indices 18 to 23, after the blank
			// entry and the seventeen Xmas, Abstract and Y2K entries.
			resList.add(initAssetItem("Butterfly", "Butterfly01", "frame/icon/butterfly01.webp",
					"frame/img/butterfly01", "Summer05Frame"));
			resList.add(initAssetItem("Butterfly", "Butterfly02", "frame/icon/butterfly02.webp",
					"frame/img/butterfly02", "Summer05Frame"));
			resList.add(initAssetItem("Butterfly", "Butterfly03", "frame/icon/butterfly03.webp",
					"frame/img/butterfly03", "Summer05Frame"));
			resList.add(initAssetItem("Butterfly", "Butterfly04", "frame/icon/butterfly04.webp",
					"frame/img/butterfly04", "Summer05Frame"));
			resList.add(initAssetItem("Butterfly", "Butterfly05", "frame/icon/butterfly05.webp",
					"frame/img/butterfly05", "Summer05Frame"));
			resList.add(initAssetItem("Butterfly", "Butterfly06", "frame/icon/butterfly06.webp",
					"frame/img/butterfly06", "Summer05Frame"));

			// The last argument is set per entry, not per group. Here Flower02 and Flower05 carry
			// their own values while the other Flower entries share the common one.
			resList.add(initOnLieItem("Flower", "Flower01", "frame/Flower/Flower01/Flower01",
					"frame/Flower/icon/f01.webp", "frame/Flower/Flower01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Flower", "Flower02", "frame/Flower/Flower02/Flower02",
					"frame/Flower/icon/f02.webp", "frame/Flower/Flower02.zip", "Flower02Frame"));
			resList.add(initOnLieItem("Flower", "Flower03", "frame/Flower/Flower03/Flower03",
					"frame/Flower/icon/f03.webp", "frame/Flower/Flower03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Flower", "Flower04", "frame/Flower/Flower04/Flower04",
					"frame/Flower/icon/f04.webp", "frame/Flower/Flower04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Flower", "Flower05", "frame/Flower/Flower05/Flower05",
					"frame/Flower/icon/f05.webp", "frame/Flower/Flower05.zip", "Flower05Frame"));
			resList.add(initOnLieItem("Flower", "Flower06", "frame/Flower/Flower06/Flower06",
					"frame/Flower/icon/f06.webp", "frame/Flower/Flower06.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Acid", "Acid01", "frame/Acid/Acid01/Acid01",
					"frame/Acid/icon/a01.webp", "frame/Acid/Acid01.zip", "Flower02Frame"));
			resList.add(initOnLieItem("Acid", "Acid02", "frame/Acid/Acid02/Acid02",
					"frame/Acid/icon/a02.webp", "frame/Acid/Acid02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Acid", "Acid03", "frame/Acid/Acid03/Acid03",
					"frame/Acid/icon/a03.webp", "frame/Acid/Acid03.zip", "AcidGraphic03Frame"));
			resList.add(initOnLieItem("Acid", "Acid04", "frame/Acid/Acid04/Acid04",
					"frame/Acid/icon/a04.webp", "frame/Acid/Acid04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Acid", "Acid05", "frame/Acid/Acid05/Acid05",
					"frame/Acid/icon/a05.webp", "frame/Acid/Acid05.zip", "AcidGraphic05Frame"));
			resList.add(initOnLieItem("Acid", "Acid06", "frame/Acid/Acid06/Acid06",
					"frame/Acid/icon/a06.webp", "frame/Acid/Acid06.zip", "AcidGraphic06Frame"));

			resList.add(initOnLieItem("Nature", "Nature01", "frame/Nature/Nature01/Nature01",
					"frame/Nature/icon/nature01.webp", "frame/Nature/Nature01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Nature", "Nature02", "frame/Nature/Nature02/Nature02",
					"frame/Nature/icon/nature02.webp", "frame/Nature/Nature02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Nature", "Nature03", "frame/Nature/Nature03/Nature03",
					"frame/Nature/icon/nature03.webp", "frame/Nature/Nature03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Nature", "Nature04", "frame/Nature/Nature04/Nature04",
					"frame/Nature/icon/nature04.webp", "frame/Nature/Nature04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Nature", "Nature05", "frame/Nature/Nature05/Nature05",
					"frame/Nature/icon/nature05.webp", "frame/Nature/Nature05.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Nature", "Nature06", "frame/Nature/Nature06/Nature06",
					"frame/Nature/icon/nature06.webp", "frame/Nature/Nature06.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Draw", "Draw01", "frame/Draw/Draw01/Draw01",
					"frame/Draw/icon/draw01.webp", "frame/Draw/Draw01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Draw", "Draw02", "frame/Draw/Draw02/Draw02",
					"frame/Draw/icon/draw02.webp", "frame/Draw/Draw02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Draw", "Draw03", "frame/Draw/Draw03/Draw03",
					"frame/Draw/icon/draw03.webp", "frame/Draw/Draw03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Draw", "Draw04", "frame/Draw/Draw04/Draw04",
					"frame/Draw/icon/draw04.webp", "frame/Draw/Draw04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Draw", "Draw05", "frame/Draw/Draw05/Draw05",
					"frame/Draw/icon/draw05.webp", "frame/Draw/Draw05.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Draw", "Draw06", "frame/Draw/Draw06/Draw06",
					"frame/Draw/icon/draw06.webp", "frame/Draw/Draw06.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Draw", "Draw07", "frame/Draw/Draw07/Draw07",
					"frame/Draw/icon/draw07.webp", "frame/Draw/Draw07.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Draw", "Draw08", "frame/Draw/Draw08/Draw08",
					"frame/Draw/icon/draw08.webp", "frame/Draw/Draw08.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Art", "Art01", "frame/Art/Art01/Art01",
					"frame/Art/icon/art01.webp", "frame/Art/Art01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Art", "Art02", "frame/Art/Art02/Art02",
					"frame/Art/icon/art02.webp", "frame/Art/Art02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Art", "Art03", "frame/Art/Art03/Art03",
					"frame/Art/icon/art03.webp", "frame/Art/Art03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Art", "Art04", "frame/Art/Art04/Art04",
					"frame/Art/icon/art04.webp", "frame/Art/Art04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Art", "Art05", "frame/Art/Art05/Art05",
					"frame/Art/icon/art05.webp", "frame/Art/Art05.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Art", "Art06", "frame/Art/Art06/Art06",
					"frame/Art/icon/art06.webp", "frame/Art/Art06.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Paper", "Paper01", "frame/Paper/Paper01/Paper01",
					"frame/Paper/icon/paper01.webp", "frame/Paper/Paper01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Paper", "Paper02", "frame/Paper/Paper02/Paper02",
					"frame/Paper/icon/paper02.webp", "frame/Paper/Paper02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Paper", "Paper03", "frame/Paper/Paper03/Paper03",
					"frame/Paper/icon/paper03.webp", "frame/Paper/Paper03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Paper", "Paper04", "frame/Paper/Paper04/Paper04",
					"frame/Paper/icon/paper04.webp", "frame/Paper/Paper04.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Paper", "Paper05", "frame/Paper/Paper05/Paper05",
					"frame/Paper/icon/paper05.webp", "frame/Paper/Paper05.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Paper", "Paper06", "frame/Paper/Paper06/Paper06",
					"frame/Paper/icon/paper06.webp", "frame/Paper/Paper06.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Pine", "Pine01", "frame/Pine/Pine01/Pine01",
					"frame/Pine/icon/p01.webp", "frame/Pine/Pine01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Pine", "Pine02", "frame/Pine/Pine02/Pine02",
					"frame/Pine/icon/p02.webp", "frame/Pine/Pine02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Pine", "Pine03", "frame/Pine/Pine03/Pine03",
					"frame/Pine/icon/p03.webp", "frame/Pine/Pine03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Pine", "Pine04", "frame/Pine/Pine04/Pine04",
					"frame/Pine/icon/p04.webp", "frame/Pine/Pine04.zip", "Summer05Frame"));

			// Two Halloween groups both use icon names h01 to h04, but in separate folders. Their
			// entry names also differ, so lookup by name tells them apart.
			resList.add(initOnLieItem("Halloween_2025", "Scary", "frame/Halloween_2025/Scary/Scary",
					"frame/Halloween_2025/icon/h01.webp", "frame/Halloween_2025/Scary.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Halloween_2025", "Spider", "frame/Halloween_2025/Spider/Spider",
					"frame/Halloween_2025/icon/h02.webp", "frame/Halloween_2025/Spider.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Halloween_2025", "Treat", "frame/Halloween_2025/Treat/Treat",
					"frame/Halloween_2025/icon/h03.webp", "frame/Halloween_2025/Treat.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Halloween_2025", "Witch", "frame/Halloween_2025/Witch/Witch",
					"frame/Halloween_2025/icon/h04.webp", "frame/Halloween_2025/Witch.zip", "Summer05Frame"));

			resList.add(initOnLieItem("Halloween", "Halloween01", "frame/Halloween/Halloween01/Halloween01",
					"frame/Halloween/icon/h01.webp", "frame/Halloween/Halloween01.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Halloween", "Halloween02", "frame/Halloween/Halloween02/Halloween02",
					"frame/Halloween/icon/h02.webp", "frame/Halloween/Halloween02.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Halloween", "Halloween03", "frame/Halloween/Halloween03/Halloween03",
					"frame/Halloween/icon/h03.webp", "frame/Halloween/Halloween03.zip", "Summer05Frame"));
			resList.add(initOnLieItem("Halloween", "Halloween04", "frame/Halloween/Halloween04/Halloween04",
					"frame/Halloween/icon/h04.webp", "frame/Halloween/Halloween04.zip", "Summer05Frame"));
		}
	}

	@Override
	public int getCount() {
		
		// The list is always built in the constructor, so this returns its size, 74 as written.
		// The zero branch applies only if the list were null or empty.
		if(resList!=null&&resList.size()>0){
			return resList.size();
		}
		return 0;
	}

	/**
	 * Matches with the list's indexOf, which relies on equals. An object that is not in the list
	 * gives -1.
	 */
	public int getIndexOf(WBRes res) {
		return resList.indexOf(res);
	}

	/**
	 * Reads by position with no range check, so an index below 0 or at or above getCount fails
	 * with the list's out-of-bounds exception.
	 */
	@Override
	public WBRes getRes(int index) {
		
		return resList.get(index);
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

	/**
	 * Bundled-item builder without a group name; only the blank entry uses it, which leaves its
	 * group name unset.
	 */
	protected FrameImageRes initAssetItem(String name, String iconFileName,
										  String framImagePath, String className) {
		FrameImageRes item = new FrameImageRes();
		item.setContext(mContext);
		item.setName(name);
		item.setIconFileName(iconFileName);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setFrameImagePath(framImagePath);
		item.setClassName(className);
		return item;
	}

	/**
	 * Bundled-item builder with a group. It sets the image path and the ASSERT icon type and
	 * attaches no purchase data.
	 */
	protected FrameImageRes initAssetItem(String groupName, String name, String iconFileName,
										  String frameImagePath, String className) {
		FrameImageRes item = new FrameImageRes();
		item.setContext(mContext);
		item.setName(name);
		item.setGroupName(groupName);
		item.setIconFileName(iconFileName);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setFrameImagePath(frameImagePath);
		item.setClassName(className);
		return item;
	}

	/**
	 * Builds a downloadable item as an OnLineFrameImageRes with the ONLINE icon type. It stores
	 * originalPath, the icon location and the archive location as given, and leaves frameImagePath
	 * unset.
	 */
	protected FrameImageRes initOnLieItem(String groupName, String name, String originalPath, String iconUrl, String originUrl, String className
										 ){
		OnLineFrameImageRes item = new OnLineFrameImageRes();
		item.setContext(mContext);
		item.setGroupName(groupName);
		item.setName(name);
		item.setIconType(WBRes.LocationType.ONLINE);
		item.setOriginalPath(originalPath);
		item.setClassName(className);
		item.setIconUrl(iconUrl);
		item.setOriginUrl(originUrl);

		return item;
	}

	/**
	 * Same as the five-argument bundled builder, but also attaches a BuyMaterial built from the
	 * given string.
	 */
	protected FrameImageRes initAssetItem(String groupName, String name, String iconFileName,
										  String frameImagePath, String className, String strBuyMaterial) {
		FrameImageRes item = new FrameImageRes();
		item.setContext(mContext);
		item.setName(name);
		item.setGroupName(groupName);
		item.setIconFileName(iconFileName);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setFrameImagePath(frameImagePath);
		item.setClassName(className);

		item.setBuyMaterial(new BuyMaterial(strBuyMaterial));

		return item;
	}


	/**
	 * Same as the six-argument downloadable builder, but also attaches a BuyMaterial built from
	 * the given string.
	 */
	protected FrameImageRes initOnLieItem(String groupName, String name, String originalPath, String iconUrl, String originUrl,
										  String className, String strBuyMaterial){
		OnLineFrameImageRes item = new OnLineFrameImageRes();
		item.setContext(mContext);
		item.setGroupName(groupName);
		item.setName(name);
		item.setIconType(WBRes.LocationType.ONLINE);
		item.setOriginalPath(originalPath);
		item.setClassName(className);
		item.setIconUrl(iconUrl);
		item.setOriginUrl(originUrl);
		item.setBuyMaterial(new BuyMaterial(strBuyMaterial));

		return item;
	}

	/**
	 * Finds an entry by its exact name with a linear scan from index 0. For example, "Butterfly01"
	 * is found at index 18.
	 */
	@Override
	public WBRes getRes(String name) {
		// A null name matches nothing and returns at once, so the loop never compares against
		// null.
		if (null == name) {
			return null;
		}
		WBRes resItem;
		for (int i = 0; i < resList.size(); i++) {
			resItem = resList.get(i);
			// Entries whose name is null are skipped instead of being compared.
			if (resItem.getName() != null) {
				// compareTo equal to 0 means an exact, case-sensitive string match. If two entries
				// ever shared a name, the earlier one would always be returned.
				if (resItem.getName().compareTo(name) == 0) {
					return resItem;
				}
			}
		}
        
        // Returned when no entry has the requested name; callers must check for null.
        return null;
    }
}
