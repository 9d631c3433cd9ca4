/*
 * Turns shared or gallery-picked media into one or more single-material project editors inside the
 * collage activity. Materials come from ACTION_SEND or ACTION_SEND_MULTIPLE stream URIs, which are
 * sorted into video (type 2) or image (type 1) items and serialized to JSON. Otherwise they come
 * from JSON strings stored under indexed gallery keys. The shared MultipleProjectManage is reset
 * and given a first editor. Each material is then written into the activity's current project and
 * its template initialized, and for every material except the last a fresh editor is created and
 * swapped in. The first editor is swapped back before the base puzzle loads.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import util.UnlockChecker;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.album.MediaItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多输入处理
 */
public class InputMultipleLoader extends BaseProjectLoader {

    @Override
    public void initialize(Intent data, CollageActivityX collageActivity) {
        MultipleProjectManage multipleProjectManage = MultipleProjectManage.getMultipleCollage();
        // The shared manager is reset before anything is added. editorData is kept because it must
        // be swapped back in at the end, after the loop has moved the activity through the other
        // editors.
        multipleProjectManage.destroy();
        MultipleProjectManage.ProjectEditorData editorData = collageActivity.createProjectEditorData();
        multipleProjectManage.addAProjectEditor(editorData);
        CollageActivityX.CollageUse collageUse = CollageQuickApplication.getCollageUse(collageActivity, "EDIT_MODE");
        editorData.collageUse = collageUse;
        // The extra editors created in the loop get these same two flags, so every editor starts
        // in the same mode.
        collageUse.isSingleEditMode = true;
        collageUse.isIniTemplate = false;
        collageActivity.swapProjectEditorData(editorData);

        List<String> materials = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(data.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(data.getAction())) {
            List<Uri> imageUris = new ArrayList<>();
            switch (data.getAction()) {
                case Intent.ACTION_SEND:
                    // A missing EXTRA_STREAM yields a null entry, which the loop below skips.
                    imageUris.add((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
                    break;
                case Intent.ACTION_SEND_MULTIPLE:
                    ArrayList<Uri> streamUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    // A null list leaves imageUris empty, so no materials are produced and only
                    // the first editor remains.
                    if (streamUris != null) imageUris.addAll(streamUris);
                    break;
            }

            List<MediaItemInfo> mediaItemInfoList = new ArrayList<>();

            for (Uri imageUri : imageUris) {
                if (imageUri == null) continue;
                // 解析Intent中的资源地址
                String realFilePath = FileUtils.getRealPathFromURI(collageActivity, imageUri);

                // Video is tested first. The type codes 2 (video) and 1 (image) set here are the
                // ones the JSON parsing loop below switches on.
                if (FileUtils.isVideoFile(realFilePath)) {
                    //视频
                    VideoItemInfo item = new VideoItemInfo();
                    item.setType(2);
                    item.setPath(realFilePath);
                    mediaItemInfoList.add(item);
                } else if (FileUtils.isImageFile(realFilePath)) {
                    //图片
                    MediaItemInfo item = new ImageItemInfo();
                    item.setType(1);
                    item.setPath(realFilePath);
                    mediaItemInfoList.add(item);
                }
            }

            Gson gson = new Gson();
            for (int i = 0; i < mediaItemInfoList.size(); i++) {
                // Shared items are serialized so both branches hand the loop below the same JSON
                // string format.
                materials.add(gson.toJson(mediaItemInfoList.get(i)));
            }
        } else {
            //相册多选
            int selectVideoSize = UnlockChecker.getInt(collageActivity, "Tag", "gallery_video_info_number_key");
            for (int i = 0; i < selectVideoSize; i++) {
                String json = UnlockChecker.getString(collageActivity, "Tag", "gallery_select_video_info_key" + i);
                materials.add(json);
            }
        }
        Gson gson = new Gson();

        // The size is captured once so that i < materialsSize - 1 identifies every material except
        // the last.
        int materialsSize = materials.size();
        for (int i = 0; i < materials.size(); i++) {
            String string_obj = materials.get(i);

            // getNowProjectX returns the project of whichever editor is swapped in, so after the
            // swap at the end of an iteration the next material lands in the new editor's project.
            MyProjectX projectX = collageActivity.getNowProjectX();
            projectX.setImageNumber(1);
            projectX.setTemplateNumber(0);
            projectX.setMagazineNumber(-1);

            try {
                JSONObject json = new JSONObject(string_obj);
                int type = json.getInt("type");
                MediaItemInfo itemInfo = null;
                if (type == 1) {
                    itemInfo = gson.fromJson(string_obj, ImageItemInfo.class);
                    projectX.addSpaceImagePath("file://" + itemInfo.getPath());
                } else if (type == 2) {
                    itemInfo = gson.fromJson(string_obj, VideoItemInfo.class);
                    projectX.addSpaceVideoPath(itemInfo.getPath());
                }
                // A type other than 1 or 2 adds no path, resets the render size with (0, 0), and
                // is still recorded as an input material.
                boolean isImage = type == 1 ? true : false;
                boolean isVideo = type == 2 ? true : false;
                collageActivity.addInputMaterial(string_obj);
                projectX.resetRenderSize(isVideo ? 1 : 0, isImage ? 1 : 0);
                collageActivity.addProjectXListeners();
                collageActivity.iniTemplate(projectX.getTemplateNumber());

                // With 3 materials, new editors are created after i = 0 and i = 1, giving 3
                // editors including the first; nothing follows the last material.
                if (i < materialsSize - 1) {
                    MultipleProjectManage.ProjectEditorData otherEditorData = new MultipleProjectManage.ProjectEditorData();
                    otherEditorData.projectX = new MyProjectX();
                    otherEditorData.inputMaterials = new ArrayList<>();
                    otherEditorData.string_uris = new ArrayList<>();
                    CollageActivityX.CollageUse otherUse = CollageQuickApplication.getCollageUse(collageActivity, "EDIT_MODE");
                    otherEditorData.collageUse = otherUse;
                    otherUse.isSingleEditMode = true;
                    otherUse.isIniTemplate = false;
                    // The new editor takes the activity's current template loader, and padding
                    // initialization is switched off on it when it is a BaseTemplateLoader.
                    LayoutTemplateLoader templateLoader = collageActivity.getTemplateLoader();
                    otherEditorData.templateLoader = templateLoader;
                    if (templateLoader instanceof BaseTemplateLoader) {
                        ((BaseTemplateLoader) templateLoader).setIniPadding(false);
                    }

                    collageActivity.swapProjectEditorData(otherEditorData);
                    multipleProjectManage.addAProjectEditor(otherEditorData);
                }
            } catch (JSONException e) {
                // Malformed JSON skips the rest of the iteration, so no editor is created and the
                // next material goes into the same project.
                e.printStackTrace();
            }
        }
        // Returning to the first editor makes loadBasePuzzle start from the first material's
        // project.
        collageActivity.swapProjectEditorData(editorData);
        collageActivity.loadBasePuzzle();
    }


}
