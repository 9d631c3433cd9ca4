/*
 * Sets up the activity's current project from the launching intent, then starts the layout path
 * that matches the activity's template loader. Media come from one of two places. A share intent
 * gives one or more URIs, which are resolved to file paths and sorted into videos and images.
 * Otherwise gallery selections are read as JSON strings from preferences, unless the loader is the
 * scratch loader. In both cases the paths are registered on the project, the render size is reset
 * from the video and photo counts, and each item's JSON is passed to addInputMaterial. After that,
 * listeners are attached and the stylize, AI grid, magazine or base puzzle flow runs.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.album.MediaItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for CollageActivityX.
 */
public class CollageLoader extends BaseProjectLoader {


    @Override
    public void initialize(Intent intent, CollageActivityX activity) {
        MyProjectX myProjectX = activity.getNowProjectX();
        LayoutTemplateLoader layoutLoader = activity.getTemplateLoader();


        // If the extras are missing, the defaults are an image number of 1, template 0 and
        // magazine -1.
        myProjectX.setImageNumber(intent.getIntExtra("image_Number", 1));

        myProjectX.setTemplateNumber(intent.getIntExtra("templateNumber", 0));
        myProjectX.setMagazineNumber(intent.getIntExtra("magzine_id", -1));


        // A share intent takes priority: preference gallery data is read only when the intent is
        // not a share and the loader is not the scratch loader.
        if (Intent.ACTION_SEND.equals(intent.getAction()) || intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // Media shared from other apps

            ArrayList<Uri> toLoadList = new ArrayList<>();

            switch (intent.getAction()) {
                case Intent.ACTION_SEND:
                    Uri singleUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    toLoadList.add(singleUri);
                    break;
                case Intent.ACTION_SEND_MULTIPLE:
                    ArrayList<Uri> multiUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (multiUri != null) {
                        toLoadList.addAll(multiUri);
                    }
                    break;
            }

            List<MediaItemInfo> toAddList = new ArrayList<>();

            int videoNumber = 0;
            int photoNumber = 0;

            for (Uri uri : toLoadList) {
                // ACTION_SEND with no EXTRA_STREAM adds a null entry, and this check skips it.
                if (uri == null) {
                    continue;
                }
                String path = FileUtils.getRealPathFromURI(activity, uri);

                // A path that is neither a video nor an image is dropped and not counted. Type 2
                // means video and type 1 means image, the same codes the preference branch reads
                // back.
                if (FileUtils.isVideoFile(path)) {
                    VideoItemInfo videoItemInfo = new VideoItemInfo();
                    videoItemInfo.setType(2);
                    videoItemInfo.setPath(path);
                    toAddList.add(videoItemInfo);

                    myProjectX.addSpaceVideoPath(path);
                    videoNumber++;
                } else if (FileUtils.isImageFile(path)) {
                    ImageItemInfo imageItemInfo = new ImageItemInfo();
                    imageItemInfo.setType(1);
                    imageItemInfo.setPath(path);
                    toAddList.add(imageItemInfo);

                    myProjectX.addSpaceImagePath(path);
                    photoNumber++;
                }
            }

            // Counts taken only from the accepted items, e.g. two videos and one image give
            // resetRenderSize(2, 1).
            myProjectX.resetRenderSize(videoNumber, photoNumber);
            // A share carries no "image_Number": the layout takes one cell per accepted item.
            if (videoNumber + photoNumber > 0) {
                myProjectX.setImageNumber(videoNumber + photoNumber);
            }

            Gson gson = new Gson();
            for (int i = 0; i < toAddList.size(); i++) {
                // Each item is serialized with Gson so both branches pass addInputMaterial the
                // same kind of JSON string.
                activity.addInputMaterial(gson.toJson(toAddList.get(i)));
            }

        } else if (layoutLoader != activity.getScratchLoader()) {
            // Media selected in the gallery, stored as JSON in preferences
            int pntn = PreferenceUtil.getInt(activity, "Tag", "gallery_video_info_number_key");
            List<String> videoInfoStrList = new ArrayList<String>();

            // The count key gives n, and the entries are stored under the item key with suffixes 0
            // to n-1; a count of 0 loads nothing.
            for (int i = 0; i < pntn; i++) {
                String tempVideoInfoStr = PreferenceUtil.getString(activity, "Tag", "gallery_select_video_info_key" + i);
                videoInfoStrList.add(tempVideoInfoStr);
            }

            Gson gsonV = new Gson();
            int videoNumber = 0;
            int photoNumber = 0;
            for (String itemStr : videoInfoStrList) {
                try {
                    // A malformed entry is logged and left out of the paths and counts, but the
                    // loop at 133 still passes it to addInputMaterial because that loop walks the
                    // whole list.
                    JSONObject jsonObjectV = new JSONObject(itemStr);
                    int itemType = jsonObjectV.getInt("type");
                    if (itemType == 1) {
                        myProjectX.addSpaceImagePath("file://" + (gsonV.fromJson(itemStr, ImageItemInfo.class)).getPath());
                    } else if (itemType == 2) {
                        myProjectX.addSpaceVideoPath(gsonV.fromJson(itemStr, VideoItemInfo.class).getPath());
                    }


                    if (itemType == 1) {
                        photoNumber++;
                    }
                    if (itemType == 2) {
                        videoNumber++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            myProjectX.resetRenderSize(videoNumber, photoNumber);

            for (String itemStr : videoInfoStrList) {
                activity.addInputMaterial(itemStr);
            }

        }

        // Listeners are attached before any layout loading, in every branch.
        activity.addProjectXListeners();
        if (layoutLoader == activity.getStylizeLoader()) {
            layoutLoader.setCollageUse(activity.getCollageUse());
            // Stylize flow: once the puzzle is loaded, the template is initialized with theme 0;
            // its callback posts player setup to the play view and adds the stylize view through
            // the handler. createNewDraft runs as soon as iniTemplate returns, without waiting for
            // that callback.
            activity.getStylizeLoader().loadStylizePuzzle(activity, () -> {
                layoutLoader.iniTemplate(myProjectX, myProjectX.getLayoutMaterial(), 0, activity.getHandler(), () -> {
                    activity.getPlayView().post(() -> {
                        activity.initPlayer();
                    });
                    activity.getHandler().post(() -> {
                        activity.addStylizeView();
                    });
                });

                activity.createNewDraft();
            });
        } else if (layoutLoader == activity.getAiGridLoader()) {
            layoutLoader.setCollageUse(activity.getCollageUse());
            // AI grid flow: the same as stylize, but no stylize view is added.
            activity.getAiGridLoader().loadAIGridPuzzle(activity, () -> {
                layoutLoader.iniTemplate(myProjectX, myProjectX.getLayoutMaterial(), 0, activity.getHandler(), () -> {
                    activity.getPlayView().post(() -> {
                        activity.initPlayer();
                    });
                });

                activity.createNewDraft();
            });
        } else if (layoutLoader instanceof MagazineTemplateLoader) {
            // The magazine path creates no draft here, unlike the other three branches.
            activity.loadOnlinePuzzle();
        } else {
            activity.loadBasePuzzle();

            // The base path registers a project editor before it creates the draft.
            MultipleProjectManage.getMultipleCollage().addAProjectEditor(activity.createProjectEditorData());

            activity.createNewDraft();
        }
    }

}
