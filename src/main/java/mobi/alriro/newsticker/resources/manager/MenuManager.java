/*
 * Builds the ordered list of category banners for a sticker menu, each a BannerRes pointing at an
 * asset icon and tagged with the StickerTypeEnum it opens. The constructor does all the work; the
 * rest only reads the list by index, since lookup by name always returns null and isRes always
 * returns false.
 */
package mobi.alriro.newsticker.resources.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.newsticker.resources.res.BannerRes;
import mobi.alriro.newsticker.type.StickerTypeEnum;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;

public class MenuManager implements WBManager {

	private List<WBImageRes> resList;

	public MenuManager(Context context, boolean isHas, boolean isShowHistory) {

		resList = new ArrayList<WBImageRes>();
		List<StickerImageRes> stickerList = StickerHistory.getInstance(context).getStickerResHistory();
		// The history banner is added only when requested and the history is non-empty, and it
		// always lands at index 0; DIY follows when isHas is set. With both present the first
		// fixed banner, EASTER_01, sits at index 2, with neither at index 0, so callers must map
		// positions through getRes rather than fixed offsets.
		if (isShowHistory)
		{
			if(stickerList != null && stickerList.size()>0){
				resList.add(0,initAesstsItem(context, "banner_history", "small_banner/img_recent.webp", StickerTypeEnum.HISTORY));
			}
		}
		if (isHas) {
			resList.add(initAesstsItem(context, "banner_diy", "small_banner/img_diy_sticker.webp", StickerTypeEnum.DIY));
		}
		resList.add(initAesstsItem(context, "banner_01", "small_banner/egg_01.webp", StickerTypeEnum.EASTER_01));
		resList.add(initAesstsItem(context, "banner_02", "small_banner/spring.webp", StickerTypeEnum.SPRING));
		// Both branches use the same names and icons; only the sticker type differs, VALENTINE_1
		// and VALENTINE_2 for screens wider than 720 and VALENTINE_3 and VALENTINE_4 otherwise.
		if (ScreenInfoUtil.screenWidth(context) > 720) {
			resList.add(initAesstsItem(context, "banner_1", "small_banner/heart_01_icon1.webp", StickerTypeEnum.VALENTINE_1));
			resList.add(initAesstsItem(context, "banner_2", "small_banner/heart_02_icon1.webp", StickerTypeEnum.VALENTINE_2));
		} else {
			resList.add(initAesstsItem(context, "banner_1", "small_banner/heart_01_icon1.webp", StickerTypeEnum.VALENTINE_3));
			resList.add(initAesstsItem(context, "banner_2", "small_banner/heart_02_icon1.webp", StickerTypeEnum.VALENTINE_4));
		}
		resList.add(initAesstsItem(context, "banner_20", "small_banner/newyear_02.webp", StickerTypeEnum.NewYear_2));
		resList.add(initAesstsItem(context, "banner_4", "small_banner/img_christmas03.webp", StickerTypeEnum.CHRISTMAS_3));
		resList.add(initAesstsItem(context, "banner_3", "small_banner/img_v_1.webp", StickerTypeEnum.VAPOR_WAVE));
		resList.add(initAesstsItem(context, "banner_social", "small_banner/social_icon_ban.webp", StickerTypeEnum.SOCIAL));
		resList.add(initAesstsItem(context, "banner_22", "small_banner/icon01.webp", StickerTypeEnum.ICON_01));
		resList.add(initAesstsItem(context, "banner_23", "small_banner/icon02.webp", StickerTypeEnum.ICON_02));
		resList.add(initAesstsItem(context, "banner_24", "small_banner/icon03.webp", StickerTypeEnum.ICON_03));
		resList.add(initAesstsItem(context, "banner_birthday", "small_banner/img_birthday.webp", StickerTypeEnum.BIRTHDAY));
		// Names need not be unique: "banner_20" is also used for NewYear_2 above, which does not
		// matter here because nothing in this class looks banners up by name.
		resList.add(initAesstsItem(context, "banner_20", "small_banner/img_amoji.webp", StickerTypeEnum.AMOJI));
		resList.add(initAesstsItem(context, "banner_11", "small_banner/img_flower.webp", StickerTypeEnum.FLOWER));
		resList.add(initAesstsItem(context, "banner_16", "small_banner/img_thug_life.webp", StickerTypeEnum.THUGLIFE));
		resList.add(initAesstsItem(context, "banner_15", "small_banner/img_unicorn.webp", StickerTypeEnum.NUICORN));
		resList.add(initAesstsItem(context, "banner_17", "small_banner/img_light.webp", StickerTypeEnum.LIGHT));
		resList.add(initAesstsItem(context, "banner_21", "small_banner/img_bubble.webp", StickerTypeEnum.BUBBLE));
		resList.add(initAesstsItem(context, "banner_18", "small_banner/img_emoji.webp", StickerTypeEnum.EMOJI));

	}

	/**
	 * Icon and image locations are both set to assets, but only an icon file name is given, so the
	 * banner carries no separate image path.
	 */
	private BannerRes initAesstsItem(Context context, String resName, String iconFileName, StickerTypeEnum typeEnum) {
		BannerRes item = new BannerRes();
		item.setContext(context);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setIconFileName(iconFileName);
		item.setName(resName);
		item.setTypeEnum(typeEnum);
		return item;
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
	public WBRes getRes(String resName) {
		return null;
	}

	@Override
	public boolean isRes(String resName) {
		return false;
	}

}
