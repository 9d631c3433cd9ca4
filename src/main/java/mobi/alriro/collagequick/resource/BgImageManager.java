/*
 * Builds, once per process, a fixed catalogue of background resources and serves them by global
 * position, by name, or by position within a background category. The constructor registers
 * entries in a set order through the initAssetItem overloads. These overloads pick the resource
 * subclass from the category: solid colors become color resources, tiling categories become tile
 * resources, MAGBG becomes a magnified tile resource, and the rest become plain image resources.
 * After the list is filled, each entry is also appended to its category's list in resMap, so
 * per-category indexes follow registration order. Instances come only from getInstance, since the
 * constructor is private.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgImageManager implements WBManager {

	/**
	 * Every background in registration order; this is the global index used by getRes(int),
	 * indexOf(res) and getRandomRes.
	 */
	private List<BgImageRes> resList;
	/**
	 * Handed to each resource created here; it is the context from the first getInstance call.
	 */
	private Context context;
	private static BgImageManager bgImageManager;

	/**
	 * One list per BgResType, each created up front in the constructor.
	 */
	private HashMap<BgResType, List<WBRes>> resMap;

	private BgImageManager(Context context) {
		this.context = context;
		resList = new ArrayList<BgImageRes>();
		resMap = new HashMap<BgResType, List<WBRes>>();

		// Creating an empty list for every enum value keeps resMap.get non-null for any type,
		// which getCount(type), getRes(int, type) and getBgImageResListByType rely on.
		for (BgResType type : BgResType.values()) {
			resMap.put(type, new ArrayList<WBRes>());
		}

		// The blur entry takes global index 0 and is an IMAGE entry with an empty image file name;
		// getRandomRes never returns index 0.
		resList.add(initAssetItem("bg_blur", "backgrounds/icon/blur.png", "", BgResType.IMAGE));
		// Color entries pass a name, a show name and an int color, so they become BgColorImageRes
		// with no asset files. From C34 onward the name and show name differ (name C34 is shown as
		// C2), and getRes(String) matches only the name.
		resList.add(initAssetItem("C0", "C0", Color.WHITE, BgResType.COLOR));
		resList.add(initAssetItem("C1", "C1", Color.parseColor("#FFF9D9"), BgResType.COLOR));
		resList.add(initAssetItem("C34", "C2", Color.BLACK, BgResType.COLOR));
		resList.add(initAssetItem("C35", "C3", Color.parseColor("#272727"), BgResType.COLOR));
		resList.add(initAssetItem("C2", "C4", Color.parseColor("#373737"), BgResType.COLOR));
		resList.add(initAssetItem("C3", "C5", Color.parseColor("#4285f4"), BgResType.COLOR));
		resList.add(initAssetItem("C4", "C6", Color.parseColor("#FF4081"), BgResType.COLOR));
		resList.add(initAssetItem("C5", "C7", Color.parseColor("#f8e71c"), BgResType.COLOR));
		// Passing two file names with COLOR goes through the five-argument overload. COLOR is not
		// a tiling category, so these image backgrounds become plain BgImageRes entries kept in
		// the COLOR list beside the solid colors.
		resList.add(initAssetItem("C6", "C8", "backgrounds/icon/img_bg_4.webp", "backgrounds/icon/img_bg_4.webp", BgResType.COLOR));
		resList.add(initAssetItem("C7", "C9", "backgrounds/icon/img_bg_11.webp", "backgrounds/icon/img_bg_11.webp", BgResType.COLOR));
		resList.add(initAssetItem("C8", "C10", "backgrounds/icon/img_bg_12.webp", "backgrounds/icon/img_bg_12.webp", BgResType.COLOR));
		resList.add(initAssetItem("C9", "C11", "backgrounds/icon/img_bg_13.webp", "backgrounds/icon/img_bg_13.webp", BgResType.COLOR));
		resList.add(initAssetItem("C10", "C12", "backgrounds/icon/img_bg_15.webp", "backgrounds/icon/img_bg_15.webp", BgResType.COLOR));
		resList.add(initAssetItem("C11", "C13", "backgrounds/icon/img_bg_5.webp", "backgrounds/icon/img_bg_5.webp", BgResType.COLOR));
		resList.add(initAssetItem("C12", "C14", "backgrounds/icon/img_bg_6.webp", "backgrounds/icon/img_bg_6.webp", BgResType.COLOR));
		resList.add(initAssetItem("C13", "C15", "backgrounds/icon/img_bg_7.webp", "backgrounds/icon/img_bg_7.webp", BgResType.COLOR));
		resList.add(initAssetItem("C14", "C16", "backgrounds/icon/img_bg_8.webp", "backgrounds/icon/img_bg_8.webp", BgResType.COLOR));
		resList.add(initAssetItem("C15", "C17", "backgrounds/icon/img_bg_9.webp", "backgrounds/icon/img_bg_9.webp", BgResType.COLOR));
		resList.add(initAssetItem("C16", "C18", "backgrounds/icon/img_bg_1.webp", "backgrounds/icon/img_bg_1.webp", BgResType.COLOR));
		resList.add(initAssetItem("C17", "C19", "backgrounds/icon/img_bg_2.webp", "backgrounds/icon/img_bg_2.webp", BgResType.COLOR));
		resList.add(initAssetItem("C18", "C20", "backgrounds/icon/img_bg_3.webp", "backgrounds/icon/img_bg_3.webp", BgResType.COLOR));
		resList.add(initAssetItem("C19", "C21", "backgrounds/icon/img_bg_10.webp", "backgrounds/icon/img_bg_10.webp", BgResType.COLOR));
		resList.add(initAssetItem("C20", "C22", "backgrounds/icon/img_bg_17.webp", "backgrounds/icon/img_bg_17.webp", BgResType.COLOR));
		resList.add(initAssetItem("C21", "C23", "backgrounds/icon/img_bg_18.webp", "backgrounds/icon/img_bg_18.webp", BgResType.COLOR));
		resList.add(initAssetItem("C22", "C24", "backgrounds/icon/img_bg_19.webp", "backgrounds/icon/img_bg_19.webp", BgResType.COLOR));
		resList.add(initAssetItem("C23", "C25", "backgrounds/icon/img_bg_20.webp", "backgrounds/icon/img_bg_20.webp", BgResType.COLOR));
		resList.add(initAssetItem("C24", "C26", "backgrounds/icon/img_bg_21.webp", "backgrounds/icon/img_bg_21.webp", BgResType.COLOR));
		resList.add(initAssetItem("C25", "C27", "backgrounds/icon/img_bg_22.webp", "backgrounds/icon/img_bg_22.webp", BgResType.COLOR));
		resList.add(initAssetItem("C26", "C28", "backgrounds/icon/img_bg_23.webp", "backgrounds/icon/img_bg_23.webp", BgResType.COLOR));
		resList.add(initAssetItem("C27", "C29", "backgrounds/icon/img_bg_24.webp", "backgrounds/icon/img_bg_24.webp", BgResType.COLOR));
		resList.add(initAssetItem("C28", "C30", "backgrounds/icon/img_bg_25.webp", "backgrounds/icon/img_bg_25.webp", BgResType.COLOR));
		resList.add(initAssetItem("C29", "C31", "backgrounds/icon/img_bg_26.webp", "backgrounds/icon/img_bg_26.webp", BgResType.COLOR));
		resList.add(initAssetItem("C30", "C32", "backgrounds/icon/img_bg_27.webp", "backgrounds/icon/img_bg_27.webp", BgResType.COLOR));
		resList.add(initAssetItem("C31", "C33", "backgrounds/icon/img_bg_30.webp", "backgrounds/icon/img_bg_30.webp", BgResType.COLOR));
		resList.add(initAssetItem("C32", "C34", "backgrounds/icon/img_bg_32.webp", "backgrounds/icon/img_bg_32.webp", BgResType.COLOR));
		resList.add(initAssetItem("C33", "C35", Color.parseColor("#1A1A1A"), BgResType.COLOR));

		// SPRING is a tiling category, so these nine entries become BgTileImageRes with no show
		// name; S9 is the last of the 46 entries.
		BgResType spring = BgResType.SPRING;
		resList.add(initAssetItem("S1", "backgrounds/spring/s01.webp", "backgrounds/spring/s01.webp", spring));
		resList.add(initAssetItem("S2", "backgrounds/spring/s02.webp", "backgrounds/spring/s02.webp", spring));
		resList.add(initAssetItem("S3", "backgrounds/spring/s03.webp", "backgrounds/spring/s03.webp", spring));
		resList.add(initAssetItem("S4", "backgrounds/spring/s04.webp", "backgrounds/spring/s04.webp", spring));
		resList.add(initAssetItem("S5", "backgrounds/spring/s05.webp", "backgrounds/spring/s05.webp", spring));
		resList.add(initAssetItem("S6", "backgrounds/spring/s06.webp", "backgrounds/spring/s06.webp", spring));
		resList.add(initAssetItem("S7", "backgrounds/spring/s07.webp", "backgrounds/spring/s07.webp", spring));
		resList.add(initAssetItem("S8", "backgrounds/spring/s08.webp", "backgrounds/spring/s08.webp", spring));
		resList.add(initAssetItem("S9", "backgrounds/spring/s09.webp", "backgrounds/spring/s09.webp", spring));

		// Every entry is a BgImageRes, so each one lands in the list for its own bgType. Within a
		// category the order matches the order above, so C0 is COLOR index 0 and C1 is COLOR index
		// 1.
		for (WBRes res : resList) {
			if (res instanceof BgImageRes) {
				BgImageRes bgImageRes = (BgImageRes) res;
				resMap.get(bgImageRes.getBgType()).add(bgImageRes);
			}
		}
	}

	private void fillingToMap(String resName, String assetIcon, String assetType, String assetImage, String postfix, int number, BgResType bgResType) {
		for (int i = 1; i <= number; ++i) {
			String icon = i < 10 ? assetIcon + "0" + i + assetType : assetIcon + i + assetType;
			String image = i < 10 ? assetImage + "0" + i + postfix : assetImage + i + postfix;
			BgImageRes bgImageRes = initAssetItem(resName + i, icon, image, bgResType);
			resList.add(bgImageRes);
		}
	}

	/**
	 * Lazily creates the single instance; the context from the first call is kept for every
	 * resource, and later context arguments are ignored.
	 */
	public static BgImageManager getInstance(Context context) {
		if (bgImageManager == null) {
			bgImageManager = new BgImageManager(context);
		}
		return bgImageManager;
	}

	/**
	 * Returns a new list holding the category's entries, so callers can add, remove or reorder it
	 * without changing resMap; the entries themselves are shared.
	 */
	public ArrayList<WBRes> getBgImageResListByType(BgResType bgResType) {
		ArrayList<WBRes> list = new ArrayList<>();
		list.addAll(resMap.get(bgResType));
		return list;
	}

	@Override
	public int getCount() {
		// Counts entries across all categories, 46 with the list above; getCount(BgResType) counts
		// one category.
		return resList.size();
	}

	/**
	 * nextInt(size - 2) gives 0 to size-3, and adding 1 shifts that to 1 to size-2, so the first
	 * and last entries are never chosen. With 46 entries the result is one of indices 1 to 44. The
	 * list needs at least three entries, because a smaller list gives nextInt a non-positive bound
	 * and it throws.
	 */
	public BgImageRes getRandomRes() {
		Random random = new Random();
		int index = random.nextInt(resList.size() - 2);
		return resList.get(index + 1);
	}

	public BgImageRes getResFirst() {
		return (BgImageRes) resMap.get(BgResType.TEXTURE).get(0);
	}

	/**
	 * Picks the second COLOR entry, which with the registration order above is the C1 color.
	 */
	public BgImageRes getScarpBookRes() {
		return (BgImageRes) resMap.get(BgResType.COLOR).get(1);
	}

	/**
	 * Returns the position within the category's list, which is the index getRes(int, BgResType)
	 * takes, or -1 when the entry is absent.
	 */
	public int indexOf(BgImageRes res, BgResType bgResType) {
		return resMap.get(bgResType).indexOf(res);
	}

	public int getCount(BgResType bgResType) {
		return resMap.get(bgResType).size();
	}

	/**
	 * Returns the position in the global list, the index getRes(int) takes. This differs from the
	 * per-category index: S1 is global index 37 but SPRING index 0.
	 */
	public int indexOf(BgImageRes res) {
		return resList.indexOf(res);
	}

	@Override
	public BgImageRes getRes(String name) {
		// Linear scan comparing the internal name, not the show name. The first exact match is
		// returned, and null is returned when nothing matches.
		for (int i = 0; i < resList.size(); ++i) {
			BgImageRes res = resList.get(i);
			if (res.getName().compareTo(name) == 0) {
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

	@Override
	public BgImageRes getRes(int index) {
		// Uses the global index and throws IndexOutOfBoundsException outside 0 to getCount()-1.
		return resList.get(index);
	}

	public WBRes getRes(int index, BgResType bgResType) {
		// Uses the per-category index, as returned by indexOf(res, type).
		return resMap.get(bgResType).get(index);
	}

	/**
	 * Builds a plain BgImageRes whose icon and image are read from assets. bgType stays at the
	 * class default IMAGE and the show name is unset, so callers set them afterwards.
	 */
	protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName) {
		BgImageRes res = new BgImageRes();
		res.setContext(context);
		res.setName(name);
		res.setIconFileName(iconFileName);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setImageFileName(imageFileName);
		res.setImageType(WBRes.LocationType.ASSERT);
		return res;
	}

	protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType bgResType) {
		// Same as the five-argument form with no show name.
		return initAssetItem(name, null, iconFileName, imageFileName, bgResType);
	}

	protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType bgResType, String buyMaterialName) {
		// Builds the entry like the four-argument form, then attaches a BuyMaterial made from the
		// given name.
		BgImageRes res = initAssetItem(name, null, iconFileName, imageFileName, bgResType);
		res.setBuyMaterial(new BuyMaterial(buyMaterialName));
		return res;
	}

	protected BgImageRes initAssetItem(String name, String showName, String iconFileName, String imageFileName, BgResType bgResType) {
		BgImageRes previewImageRes;
		// Pattern backgrounds are drawn by repeating the image as a tile
		if (bgResType == BgResType.TILE || bgResType == BgResType.ONLINE || bgResType == BgResType.TEXTURE_1
				|| bgResType == BgResType.HEART || bgResType == BgResType.GARDEN || bgResType == BgResType.FRUIT
				|| bgResType == BgResType.FLOWER || bgResType == BgResType.EASTER_01 || bgResType == BgResType.LOVE_01
				|| bgResType == BgResType.THANKSGIVING_DAY	|| bgResType == BgResType.SEQUINS || bgResType == BgResType.SPRING
				|| bgResType == BgResType.RABBIT || bgResType == BgResType.LINE || bgResType == BgResType.CARTOON
				|| bgResType == BgResType.TILE	|| bgResType == BgResType.TEXTURE || bgResType == BgResType.WATERCOLOR
				|| bgResType == BgResType.LOVE || bgResType == BgResType.KIMO || bgResType == BgResType.RUSH
				|| bgResType == BgResType.TRIANGLE || bgResType == BgResType.MOUTH || bgResType == BgResType.UNICORN
				|| bgResType == BgResType.LOVEDAY || bgResType == BgResType.LOVEDAY1 || bgResType == BgResType.EASTER
				|| bgResType == BgResType.HALLOWEEN || bgResType == BgResType.HALLOWEEN_S || bgResType == BgResType.CHRISTMAS
				|| bgResType == BgResType.CHRISTMAS_S || bgResType == BgResType.VALENTINE_1	|| bgResType == BgResType.VALENTINE_2
				|| bgResType == BgResType.VALENTINE_3 || bgResType == BgResType.VALENTINE_4	|| bgResType == BgResType.MONTHERSDAY
				|| bgResType == BgResType.BG_TKS_DAY || bgResType == BgResType.EASTER_01 || bgResType == BgResType.EASTER_02
				|| bgResType == BgResType.EASTER_03|| bgResType == BgResType.EASTER_04 || bgResType == BgResType.MOM
				|| bgResType == BgResType.HALLOWEEN_1 || bgResType == BgResType.HALLOWEEN_2 || bgResType == BgResType.THANKSGIVING
				|| bgResType == BgResType.CHRISTMAS_DAY || bgResType == BgResType.NEW_YEAR_DAY || bgResType == BgResType.MEMPHIS
				|| bgResType == BgResType.POLKA || bgResType == BgResType.BLACK  || bgResType == BgResType.FOOD
				|| bgResType == BgResType.FIRE || bgResType == BgResType.AUTUMN || bgResType == BgResType.FALL
				|| bgResType == BgResType.PUMPKIN
		) {
			// Tiling categories get BgTileImageRes, whose getLocalImageBitmap repeats the asset
			// over a square canvas. The fields are set one by one because the three-argument
			// helper would create a plain BgImageRes instead.
			previewImageRes = new BgTileImageRes();
			previewImageRes.setContext(context);
			previewImageRes.setName(name);
			previewImageRes.setIconFileName(iconFileName);
			previewImageRes.setIconType(WBRes.LocationType.ASSERT);
			previewImageRes.setImageFileName(imageFileName);
			previewImageRes.setImageType(WBRes.LocationType.ASSERT);
			previewImageRes.setBgType(bgResType);
			previewImageRes.setShowName(showName);
		} else if (bgResType == BgResType.MAGBG) {
			// MAGBG gets BgMagImageRes, which also tiles the asset but onto a smaller square: 800
			// or 600 pixels, rather than 1080 or 800.
			previewImageRes = new BgMagImageRes();
			previewImageRes.setContext(context);
			previewImageRes.setName(name);
			previewImageRes.setIconFileName(iconFileName);
			previewImageRes.setIconType(WBRes.LocationType.ASSERT);
			previewImageRes.setImageFileName(imageFileName);
			previewImageRes.setImageType(WBRes.LocationType.ASSERT);
			previewImageRes.setBgType(bgResType);
			previewImageRes.setShowName(showName);
		} else {
			// Every other category, including IMAGE and COLOR, gets a plain BgImageRes that loads
			// the asset as it is.
			previewImageRes = initAssetItem(name, iconFileName, imageFileName);
			previewImageRes.setBgType(bgResType);
			previewImageRes.setShowName(showName);
		}
		return previewImageRes;
	}

	protected BgImageRes initAssetItem(String name, int color) {
		// A color with no show name; bgType stays IMAGE unless it is set afterwards.
		return initAssetItem(name, null, color);
	}

	protected BgImageRes initAssetItem(String name, String showName, int color) {
		// Color entries carry no icon or image file names, only the int color, yet their location
		// types are still set to ASSERT.
		BgColorImageRes res = new BgColorImageRes();
		res.setContext(context);
		res.setName(name);
		res.setColor(color);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setImageType(WBRes.LocationType.ASSERT);
		((BgImageRes) res).setShowName(showName);
		return res;
	}

	protected BgImageRes initAssetItem(String name, String showName, int color, BgResType bgResType) {
		// The constructor uses this form for solid colors so they join their category's list in
		// resMap.
		BgImageRes res = initAssetItem(name, showName, color);
		res.setBgType(bgResType);
		return res;
	}
}
