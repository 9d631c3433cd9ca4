/*
 * Builds a list of six watermark entries whose images and icons are asset files, and lets callers
 * fetch them by position or by name. Each entry is made by iniItem, which reads the stored
 * context. Name lookup relies on WatermarkRes equality, which compares names.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class WatermarkManager  implements WBManager {
	private Context context;
	private List<WatermarkRes> watermarkResList;
	public WatermarkManager(Context context) {
		// Must be assigned before the iniItem calls below, because iniItem copies this field into
		// every entry.
		this.context=context;
		watermarkResList= new ArrayList<>();
		// The first entry has no image file name, only icon and selected-icon paths.
		watermarkResList.add(iniItem("w_0",null,"watermarks/icons/img_watermark1.png", "watermarks/icons/img_watermark1.png"));
		watermarkResList.add(iniItem("w_1","watermarks/images/img_watermark2.png", "watermarks/icons/img_watermark2.png", "watermarks/icons/img_watermark2.png"));
		watermarkResList.add(iniItem("w_3","watermarks/images/img_watermark5.png", "watermarks/icons/img_watermark3.png", "watermarks/icons/img_watermark3.png"));
		watermarkResList.add(iniItem("w_4","watermarks/images/img_watermark4.png", "watermarks/icons/img_watermark4.png", "watermarks/icons/img_watermark4.png"));
		watermarkResList.add(iniItem("w_5","watermarks/images/img_watermark1.png", "watermarks/icons/img_watermark5.png", "watermarks/icons/img_watermark5.png"));
		watermarkResList.add(iniItem("w_6","watermarks/images/img_watermark3.png", "watermarks/icons/img_watermark6.png", "watermarks/icons/img_watermark6.png"));
	}
	private WatermarkRes iniItem(String resName,String imageFileName,String iconFileName,String selectedFileName){
		WatermarkRes item=new WatermarkRes();
		item.setContext(context);
		item.setName(resName);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setImageFileName(imageFileName);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setIconFileName(iconFileName);
		item.setSelectedFileName(selectedFileName);
		return item;
	}

	@Override
	public int getCount() {
		return watermarkResList.size();
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

	public int getIndexOf(WatermarkRes res) {
		return watermarkResList.indexOf(res);
	}
	@Override
	public WatermarkRes getRes(int index) {
		return watermarkResList.get(index);
	}

	@Override
	public WBRes getRes(String bgName) {
		// Builds a throwaway WatermarkRes carrying only the name so that indexOf can match by
		// name; for example, "w_3" finds index 2. A null name never matches, so the method returns
		// null.
		int index = watermarkResList.indexOf(new WatermarkRes(bgName));
		if (index != -1) {
			return watermarkResList.get(index);
		}
		return null;
	}

}
