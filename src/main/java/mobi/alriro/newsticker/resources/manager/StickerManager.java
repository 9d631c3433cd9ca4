/*
 * Loads the stickers of one category into a list when constructed, choosing the source by
 * StickerTypeEnum: the sticker history, image files under a folder on external storage, or an
 * asset folder named after the type. For POPULAR each asset becomes a StickerGroupRes carrying
 * extra image paths from getGroupResPath; for other asset types each becomes a plain
 * StickerImageRes whose icon and image are the same file. After construction the list is read
 * through getCount, getRes and getResList, and nothing here changes it.
 */
package mobi.alriro.newsticker.resources.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.rate.PackageAppNames;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.newsticker.resources.res.StickerGroupRes;
import mobi.alriro.newsticker.type.StickerTypeEnum;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;

public class StickerManager implements WBManager {

	private List<StickerImageRes> resList;
	private Context mContext;

	/**
	 * Fixed at 5; nothing in this class changes it, and getColumn only reports it.
	 */
	private int column = 5;
	private StickerTypeEnum type;

	public StickerManager(Context context, StickerTypeEnum typeEnum) {
		mContext = context;
		// A null type leaves both type and resList null, so getCount, getRes and getResList are
		// only usable after construction with a real type.
		if (typeEnum == null) {
			return;
		}
		type = typeEnum;
		resList = new ArrayList<StickerImageRes>();
		switch (typeEnum) {
		case HISTORY:
			resList.clear();
			// Uses the list returned by the history. When the history reports empty, resList is
			// an empty list.
			if (!StickerHistory.getInstance(context).isNull()) {
				resList = StickerHistory.getInstance(context).getStickerResHistory();
			}
			break;
		case DIY:
			resList.clear();
			String appName = PackageAppNames.getAppName(mContext.getPackageName());
			// The DIY folder is the external storage root plus the app name from PackageAppNames;
			// every non-empty file found under it, at any depth, becomes a sticker.
			String path = Environment.getExternalStorageDirectory().getPath() + "/" + appName;
			File file = new File(path);
			getResListFromNative(file, resList);
			break;
		case POPULAR:
			resList.clear();
			try {
				// Asset names are listed from the folder named by the type; each file F gives the
				// name "<folder>_F" and the path "<folder>/F" for both icon and image, and F also
				// selects its group paths, e.g. "icon_3.png" gets snap 07 to 09, while a file with
				// no case gets null groups.
				String[] files = context.getAssets().list(typeEnum.getName());
				for (String fileName : files) {
					resList.add(initAssetsItem(context, typeEnum.getName() + "_" + fileName, typeEnum.getName() + "/" + fileName,
							typeEnum.getName() + "/" + fileName, fileName, getGroupResPath(fileName), typeEnum));
				}
			} catch (IOException e) {
				// If listing fails, here and in the default case, the exception is only printed
				// and resList stays empty, since list throws before any item is added.
				e.printStackTrace();
			}

			break;
		default:
			resList.clear();
			try {
				String[] files = context.getAssets().list(typeEnum.getName());
				for (String fileName : files) {
					resList.add(initAssetsItem(context, typeEnum.getName() + "_" + fileName, typeEnum.getName() + "/" + fileName,
							typeEnum.getName() + "/" + fileName, WBRes.LocationType.ASSERT));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private StickerImageRes initAssetsItem(Context context, String resName, String iconFileName, String imageFileName, WBRes.LocationType locationType) {
		StickerImageRes item = new StickerImageRes();
		item.setContext(context);
		item.setName(resName);
		item.setIconType(locationType);
		item.setIconFileName(iconFileName);
		item.setImageFileName(imageFileName);
		item.setImageType(locationType);
		return item;
	}

	public StickerGroupRes initAssetsItem(Context context, String resName, String iconFileName, String imageFileName, String groupKey, String[] groups, StickerTypeEnum typeEnum) {
		StickerGroupRes item = new StickerGroupRes();
		item.setContext(context);
		item.setName(resName);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setIconFileName(iconFileName);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setImageFileName(imageFileName);
		item.setGroups(groups);
		item.setGroupsKey(groupKey);
		item.setTypeEnum(typeEnum);
		return item;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	public List<StickerImageRes> getResList() {
		return resList;
	}

	@Override
	public WBRes getRes(int index) {
		return resList.get(index);
	}

	@Override
	public WBRes getRes(String resName) {
		// Linear scan for an exact name match (compareTo of 0); the first match wins and null
		// means no match. Names follow the forms built above, e.g. "diy_" plus a file name for DIY
		// entries.
		for (int i = 0; i < resList.size(); i++) {
			StickerImageRes res = resList.get(i);
			if (res.getName().compareTo(resName) == 0) {
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String resName) {
		// Always false, even for names getRes(String) would find.
		return false;
	}

	// -------从缓存中获取---------
	private void getResListFromNative(File file, List<StickerImageRes> list) {
		// Directories are walked recursively; listFiles gives null when the directory cannot be
		// read, and then that branch is skipped.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				getResListFromNative(files[i], list);
			}
		} else {
			// Zero-length files are deleted and skipped. A path that does not exist is neither a
			// directory nor has any length, so it ends here too: delete has nothing to remove and
			// the list stays empty, which is the result when the DIY folder is absent.
			if (file == null || file.length() == 0) {
				file.delete();
				return;
			}
			String filePath = file.getAbsolutePath();
			// The name is "diy_" plus the part after the last slash, e.g. ".../a/b.png" gives
			// "diy_b.png"; two files with the same name in different subfolders get the same name,
			// and getRes(String) returns the first.
			String resName = "diy_" + filePath.substring(filePath.lastIndexOf("/") + 1);
			StickerImageRes item = new StickerImageRes();
			item.setContext(mContext);
			item.setName(resName);
			item.setIconFileName(filePath);
			item.setImageFileName(filePath);
			// Both use CACHE, where the asset entries use ASSERT, with the absolute path as the
			// file name.
			item.setIconType(WBRes.LocationType.CACHE);
			item.setImageType(WBRes.LocationType.CACHE);
			list.add(item);
		}
	}

	/**
	 * Maps a POPULAR asset file name to the paths of the snap images in its group, one to three
	 * per name; any other name returns null. Paths are returned in the order written, e.g.
	 * "icon_13.png" lists 37 before 36.
	 */
	public static String[] getGroupResPath(String group) {
		String[] groups = null;
		switch (group) {
		case "icon_1.png":
			groups = new String[] { "stickers/snap/01.png", "stickers/snap/02.png", "stickers/snap/03.png", };
			break;
		case "icon_2.png":
			groups = new String[] { "stickers/snap/04.png", "stickers/snap/05.png", "stickers/snap/06.png" };
			break;
		case "icon_3.png":
			groups = new String[] { "stickers/snap/07.png", "stickers/snap/08.png", "stickers/snap/09.png" };
			break;
		case "icon_4.png":
			groups = new String[] { "stickers/snap/10.png", "stickers/snap/11.png", "stickers/snap/12.png" };
			break;
		case "icon_5.png":
			groups = new String[] { "stickers/snap/13.png", "stickers/snap/14.png", "stickers/snap/15.png" };
			break;
		case "icon_6.png":
			groups = new String[] { "stickers/snap/16.png", "stickers/snap/17.png", "stickers/snap/18.png" };
			break;
		case "icon_7.png":
			groups = new String[] { "stickers/snap/19.png", "stickers/snap/20.png", "stickers/snap/21.png" };
			break;
		case "icon_8.png":
			groups = new String[] { "stickers/snap/22.png", "stickers/snap/23.png", "stickers/snap/24.png" };
			break;
		case "icon_9.png":
			groups = new String[] { "stickers/snap/25.png", "stickers/snap/26.png", "stickers/snap/27.png" };
			break;
		case "icon_10.png":
			groups = new String[] { "stickers/snap/28.png", "stickers/snap/29.png", "stickers/snap/30.png" };
			break;
		case "icon_11.png":
			groups = new String[] { "stickers/snap/31.png", "stickers/snap/32.png" };
			break;
		case "icon_12.png":
			groups = new String[] { "stickers/snap/33.png", "stickers/snap/34.png", "stickers/snap/35.png" };
			break;
		case "icon_13.png":
			groups = new String[] { "stickers/snap/37.png", "stickers/snap/36.png", "stickers/snap/38.png" };
			break;
		case "icon_14.png":
			groups = new String[] { "stickers/snap/39.png", "stickers/snap/40.png" };
			break;
		case "icon_15.png":
			groups = new String[] { "stickers/snap/41.png" };
			break;
		case "icon_16.png":
			groups = new String[] { "stickers/snap/42.png" };
			break;
		case "icon_17.png":
			groups = new String[] { "stickers/snap/43.png" };
			break;
		case "icon_18.png":
			groups = new String[] { "stickers/snap/44.png" };
			break;
		default:
			break;
		}
		return groups;
	}

	/**
	 * Same scheme for face snaps, one to four paths per name; names without a case, such as
	 * "icon_06.png", "icon_08.png" and "icon_12.png", return null.
	 */
	public static String[] getFaceGroupResPath(String group) {
		String[] groups = null;
		switch (group) {
		case "icon_01.png":
			groups = new String[] { "stickers/facesnap/10.png", "stickers/facesnap/11.png", "stickers/facesnap/02.png" };
			break;
		case "icon_02.png":
			groups = new String[] { "stickers/facesnap/03.png", "stickers/facesnap/04.png", "stickers/facesnap/05.png" };
			break;
		case "icon_03.png":
			groups = new String[] { "stickers/facesnap/06.png", "stickers/facesnap/07.png", "stickers/facesnap/08.png" };
			break;
		case "icon_04.png":
			groups = new String[] { "stickers/facesnap/14.png", "stickers/facesnap/15.png", "stickers/facesnap/20.png" };
			break;
		case "icon_05.png":
			groups = new String[] { "stickers/facesnap/12.png", "stickers/facesnap/13.png", "stickers/facesnap/22.png" };
			break;
		case "icon_07.png":
			groups = new String[] { "stickers/facesnap/25.png", "stickers/facesnap/26.png", "stickers/facesnap/27.png" };
			break;
		case "icon_09.png":
			groups = new String[] { "stickers/facesnap/30.png", "stickers/facesnap/31.png", "stickers/facesnap/32.png", };
			break;
		case "icon_10.png":
			groups = new String[] { "stickers/facesnap/33.png", "stickers/facesnap/34.png", "stickers/facesnap/35.png", };
			break;
		case "icon_11.png":
			groups = new String[] { "stickers/facesnap/36.png", "stickers/facesnap/37.png", "stickers/facesnap/38.png", "stickers/facesnap/39.png", };
			break;
		case "icon_13.png":
			groups = new String[] { "stickers/facesnap/41.png", "stickers/facesnap/42.png", };
			break;
		case "icon_14.png":
			groups = new String[] { "stickers/facesnap/43.png", "stickers/facesnap/44.png", };
			break;
		case "icon_15.png":
			groups = new String[] { "stickers/facesnap/45.png", "stickers/facesnap/46.png", };
			break;
		case "icon_16.png":
			groups = new String[] { "stickers/facesnap/47.png", "stickers/facesnap/48.png", };
			break;
		case "icon_17.png":
			groups = new String[] { "stickers/facesnap/49.png", "stickers/facesnap/50.png", };
			break;
		case "icon_18.png":
			groups = new String[] { "stickers/facesnap/51.png", "stickers/facesnap/52.png", };
			break;
		case "icon_19.png":
			groups = new String[] { "stickers/facesnap/53.png", "stickers/facesnap/54.png", };
			break;
		case "icon_20.png":
			groups = new String[] { "stickers/facesnap/55.png", };
			break;

		case "icon_21.png":
			groups = new String[] { "stickers/facesnap/23.png", };
			break;
		case "icon_22.png":
			groups = new String[] { "stickers/facesnap/28.png", };
			break;
		default:
			break;
		}
		return groups;
	}

	public StickerTypeEnum getType() {
		return type;
	}

	public int getColumn() {
		return column;
	}
}
