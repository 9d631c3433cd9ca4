/*
 * Reopens the current draft memento in the activity's project. If the memento refers to a magazine
 * template whose files are missing, it downloads the template first. The restore steps are wrapped
 * in iniMemento, which runs either directly or from the download's success callback. The
 * no-internet and failure callbacks instead post a toast and dismiss the progress dialog. The
 * three empty hook methods are called at fixed points in that sequence and can be overridden.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.mementos.MyProjectMeo;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleDownloader;

public class DraftLoader extends BaseProjectLoader {

    @Override
    public void initialize(Intent intent, CollageActivityX activity) {
        MyProjectX projectX = activity.getNowProjectX();
        ProjectDraftX projectDraftX = ProjectDraftXHolder.GetProjectDraft();
        if (projectDraftX != null) {
            // Expired mementos are deleted before the current memento is read.
            projectDraftX.deleteExpiredMeo();
            ProjectXMeo meo = projectDraftX.getNowMemento();
            Runnable iniMemento = () -> {
                // onHandleMemento sees the memento before it is restored, and onProjectLoaded runs
                // right after the restore.
                onHandleMemento(meo, activity);
                projectX.restoreFromMemento(meo);
                onProjectLoaded(activity, projectX);

                activity.iniInputMode();
                MaterialGroup rootMaterial = projectX.getRootMaterial();
                if (rootMaterial != null) {
                    // Passes the activity's online searcher to the root material, then calls the
                    // onDoneOnlineSearcher hook.
                    rootMaterial.acceptAction(activity.getOnlineSearcher());
                }
                onDoneOnlineSearcher();
                updateCollageActivityData(activity, projectX);

                activity.addProjectXListeners();
                // The editor data is registered only after the project listeners have been added.
                MultipleProjectManage.getMultipleCollage().addAProjectEditor(activity.createProjectEditorData());

                Handler handler = activity.getHandler();
                // The bottom bar and the template loader are set up in a later handler message.
                // The activity's collageUse is handed to the loader only if iniTemplateLoader
                // produced one.
                handler.post(() -> {
                    activity.addBottomBarView();
                    activity.iniTemplateLoader();
                    LayoutTemplateLoader templateLoader = activity.getTemplateLoader();
                    if (templateLoader != null) {
                        templateLoader.setCollageUse(activity.getCollageUse());
                    }
                });

                // Player setup is posted to the play view, not to the activity handler.
                activity.getPlayView().post(activity::initPlayer);
            };

            // download url
            int magazineNumber = -1;
            if (meo instanceof MyProjectMeo) {
                magazineNumber = ((MyProjectMeo) meo).getMagazineNumber();
            }

            if (magazineNumber != -1) {
                OnLinePuzzleRes puzzleRes = (OnLinePuzzleRes) MagazinePuzzleManage.getSingletManager(CollageQuickApplication.context).getPuzzleRes(magazineNumber);
                // The download happens only when the saved origin file is missing. Otherwise the
                // restore runs at once.
                if (!FileUtils.isExists(puzzleRes.getSaveOriginPath(), puzzleRes.getSaveOriginFilePath())) {
                    // download
                    Handler handler = activity.getHandler();
                    // The first two callbacks report no internet and download failure through the
                    // handler. The third callback runs iniMemento directly, not through the
                    // handler, and skips it if the activity has been destroyed.
                    PuzzleDownloader.download(CollageQuickApplication.context, puzzleRes, activity.getDisposeTack(), () -> {
                        handler.post(() -> {
                            if (activity.isDestroyed() || projectX == null)
                                return;
                            // no internet
                            Toast.makeText(CollageQuickApplication.context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                            activity.dismissProcessDialog();
                        });
                    }, () -> {
                        handler.post(() -> {
                            if (activity.isDestroyed() || projectX == null)
                                return;
                            // download fail
                            Toast.makeText(CollageQuickApplication.context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                            activity.dismissProcessDialog();
                        });
                    }, () -> {
                        if (activity.isDestroyed() || projectX == null)
                            return;
                        iniMemento.run();
                    });
                } else {
                    iniMemento.run();
                }
            } else {
                iniMemento.run();
            }
        }
    }

    public void onHandleMemento(ProjectXMeo meo, CollageActivityX activity) {

    }

    public void onProjectLoaded(CollageActivityX activity, MyProjectX projectX) {

    }


    public void onDoneOnlineSearcher() {

    }

    /**
     * Rebuilds the activity's input lists from a restored layout. For each space that has
     * children, child 0 is used when its main material is a TextureMaterial. Its path is added as
     * an image or video path and counted, and that child is added as an input material. The counts
     * are then passed to resetRenderSize.
     */
    public static void updateCollageActivityData(CollageActivityX activity, MyProjectX projectX) {
        MaterialGroup rootMaterial = projectX.getLayoutMaterial();
        int videoCount = 0;
        int imageCount = 0;

        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial spaceMaterial = rootMaterial.getChild(i);
            if (spaceMaterial.getChildSize() > 0) {
                BaseMaterial copyTextureMaterial = spaceMaterial.getChild(0);
                if (copyTextureMaterial != null) {
                    if (copyTextureMaterial.getMainMaterial() instanceof TextureMaterial) {
                        TextureMaterial textureMaterial = (TextureMaterial) copyTextureMaterial.getMainMaterial();
                        if (textureMaterial != null) {
                            MediaPart mediaPart = textureMaterial.getMediaPart();
                            if (mediaPart != null) {
                                MediaPath mediaPath = mediaPart.getMediaPath();
                                if (mediaPath != null) {
                                    if (mediaPath.getMediaType() == MediaPath.MediaType.IMAGE) {
                                        projectX.addSpaceImagePath(mediaPath.getPath());
                                        imageCount++;
                                    } else if (mediaPath.getMediaType() == MediaPath.MediaType.VIDEO) {
                                        projectX.addSpaceVideoPath(mediaPath.getPath());
                                        videoCount++;
                                    }
                                    activity.addStringUrisItem(mediaPath.getPath().replace("file://", ""));
                                }
                            }
                        }
                        activity.addInputMaterial(copyTextureMaterial);
                    }
                }
            }
        }
        projectX.resetRenderSize(videoCount, imageCount);
    }
}
