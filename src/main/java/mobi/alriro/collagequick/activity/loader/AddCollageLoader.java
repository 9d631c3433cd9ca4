/*
 * Starts an extra collage project from the "paths" list in an Intent: it builds fresh editor data,
 * makes it the activity's current project, records each path as a video or image space, and adds
 * one input material per item as JSON. If the list is missing or empty, nothing happens.
 * Registering the new editor with MultipleProjectManage, and the activity notification, are posted
 * to the activity's handler, so they run after initialize returns.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Intent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.application.MultipleProjectManage;

/**
 * 添加合成项目的数据加载类
 */
public class AddCollageLoader extends BaseProjectLoader {
	/**
	 * Stays null until initialize succeeds with a non-empty path list.
	 */
	private MultipleProjectManage.ProjectEditorData newEditorData;

	@Override
	public void initialize(Intent intent, CollageActivityX context) {

		MultipleProjectManage multipleCollage = MultipleProjectManage.getMultipleCollage();
		final ArrayList<String> pathList = intent.getStringArrayListExtra("paths");
		if(pathList ==null || pathList.size()==0){
			return;
		}

		final MultipleProjectManage.ProjectEditorData newEditorData = new MultipleProjectManage.ProjectEditorData();

		newEditorData.projectX = new MyProjectX();
		newEditorData.inputMaterials = new ArrayList<>();
		newEditorData.string_uris = new ArrayList<>();
		newEditorData.collageUse = CollageQuickApplication.getCollageUse(context, "BASE_COLLAGE_MODE");
		// Marks the template as not yet applied for this new project.
		newEditorData.collageUse.isIniTemplate = false;

		// The swap comes first, so the current project read on the next line is the one being
		// filled.
		context.swapProjectEditorData(newEditorData);
		MyProjectX projectX = context.getNowProjectX();

		List<CollageItemInfo> collageItems = new ArrayList<>();
		for (String path : pathList) {
			if(path == null){
				continue;
			}
			CollageItemInfo itemInfo = context.getMediaItemInfo(path);
			//记路径
			if(itemInfo instanceof VideoItemInfo) {
				projectX.addSpaceVideoPath(path);
			} else{
				projectX.addSpaceImagePath(path);
			}
			collageItems.add(itemInfo);
		}

		Gson gson = new Gson();
		for (int i = 0; i < collageItems.size(); i++) {
			final String itemJson = gson.toJson(collageItems.get(i));
			context.addInputMaterial(itemJson);
		}
		projectX.setTemplateNumber(intent.getIntExtra("templateNumber", 0));
		// The image count is taken from the editor data's material list after every item was
		// added, not from the number of paths.
		projectX.setImageNumber(newEditorData.inputMaterials.size());

		this.newEditorData = newEditorData;
		context.getHandler().post(new Runnable() {
			@Override
			public void run() {
				multipleCollage.addAProjectEditor(newEditorData);
				context.notifyAddMultiple();
			}
		});
	}

	public MultipleProjectManage.ProjectEditorData getNewEditorData() {
		return newEditorData;
	}
}
