/*
 * Applies a downloaded poster as a template over the user's current media, and can undo it.
 * prepare finds an unpacked package in a per-poster folder, or downloads and unzips one, then
 * reads a project memento from it; any failure or cancellation returns null. apply first restores
 * any earlier poster, clones the user's media, snapshots the project, restores the project from
 * the poster's memento, and runs TemplateDraftLoader's MaterialChangeActor over the material tree
 * to put the user media into it. The snapshot is kept in preDraftMemento. Its presence marks the
 * poster as applied, and restoreBaseProject returns the project to it. The Host supplies the
 * activity and template path and receives the rebuild and restoration callbacks.
 */
package mobi.alriro.collagequick.activity.loader;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import biz.renvania.directuslib.directus.material.TemplatePackageManager;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialHelper;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.utils.ZipUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * Poster template loader: applies a downloaded poster draft to the user's media
 * through TemplateDraftLoader's MaterialChangeActor, and can restore the project
 * as it was before the poster was applied.
 */
public class DraftPosterTemplateLoader extends LayoutTemplateLoader {

    /**
     * Subfolder under the online material path that holds one folder per poster.
     */
    private static final String DRAFT_TEMPLATE_ROOT = "draft_builder_templates";

    private static final String TAG = "DraftPosterLoader";

    public interface Host {
        CollageActivityX getActivity();
        String getInputTemplatePath();
        void setInputTemplatePath(String path);
        void rebuildInputMaterials(MyProjectX myProjectX);
        void onProjectRestored(float aspectRatioBeforeRestore);
    }

    /**
     * Result of prepare; downloaded is true only when the zip was fetched and unpacked during that
     * call.
     */
    public static class PreparedPackage {
        public final String templatePath;
        public final ProjectXMeo memento;
        public final boolean downloaded;

        PreparedPackage(String templatePath, ProjectXMeo memento, boolean downloaded) {
            this.templatePath = templatePath;
            this.memento = memento;
            this.downloaded = downloaded;
        }
    }

    /**
     * Checked after the download and again before the draft is read; a null signal never cancels.
     */
    public interface CancelSignal {
        boolean isCancelled();
    }

    private final Host host;
    /**
     * Project state captured just before the last successful apply; non-null means a poster is
     * applied. restoreBaseProject and destroy clear it.
     */
    private ProjectXMeo preDraftMemento;

    public DraftPosterTemplateLoader(Host host) {
        this.host = host;
    }

    public PreparedPackage prepare(Poster poster, CancelSignal cancelSignal) {
        if (poster == null || TextUtils.isEmpty(poster.getZipPath())) {
            return null;
        }
        String resolvedPath;
        boolean downloaded = false;
        try {
            File templateRoot = new File(CollageQuickApplication.ONLINE_MATERIAL_PATH, DRAFT_TEMPLATE_ROOT + File.separator + buildFolderName(poster));
            // A package that already resolves to a path is reused with no download, so downloaded
            // stays false.
            resolvedPath = TemplatePackageManager.resolveTemplateSrcPath(templateRoot);
            if (TextUtils.isEmpty(resolvedPath)) {
                // A failed mkdirs only matters when the folder does not exist yet.
                if (!templateRoot.exists() && !templateRoot.mkdirs()) {
                    return null;
                }
                File zipFile = new File(templateRoot, "package.zip");
                if (!downloadPackage(poster.getZipPath(), zipFile)) {
                    return null;
                }
                if (cancelSignal != null && cancelSignal.isCancelled()) {
                    return null;
                }
                // After unzipping, the path is resolved again; if it is still empty, the check
                // below returns null.
                ZipUtils.unZipFolder(zipFile.getAbsolutePath(), templateRoot.getAbsolutePath());
                resolvedPath = TemplatePackageManager.resolveTemplateSrcPath(templateRoot);
                downloaded = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Prepare draft poster failed: " + poster.getId(), e);
            return null;
        }
        if (TextUtils.isEmpty(resolvedPath)) {
            return null;
        }
        if (cancelSignal != null && cancelSignal.isCancelled()) {
            return null;
        }
        ProjectXMeo memento;
        try {
            // The draft is read from the "template" subfolder of the resolved package.
            memento = ProjectDraftX.ReadDraftFromPath(resolvedPath + "/template");
        } catch (Exception e) {
            Log.e(TAG, "Read draft poster failed: " + resolvedPath, e);
            return null;
        }
        // A memento with no root material is rejected as unusable.
        if (memento == null || memento.getRootMaterialMeo() == null) {
            return null;
        }
        return new PreparedPackage(resolvedPath, memento, downloaded);
    }

    public boolean apply(MyProjectX myProjectX, PreparedPackage preparedPackage) {
        if (myProjectX == null || preparedPackage == null) {
            return false;
        }
        // An earlier poster is undone first, so the media are collected from the base project
        // rather than from the previous poster's tree; the result is not checked.
        restoreBaseProject(myProjectX);
        List<TextureMaterial> userMedias = collectUserMediaClones();
        // When there are no media this returns false, but any earlier poster has already been
        // undone by this point.
        if (userMedias.isEmpty()) {
            return false;
        }
        int videoNumber = 0;
        int photoNumber = 0;
        for (TextureMaterial media : userMedias) {
            // Media with no media part, or with a non-video path, count as photos, e.g. one video
            // and two images give resetRenderSize(1, 2).
            MediaPath mediaPath = media.getMediaPart() == null ? null : media.getMediaPart().getMediaPath();
            if (mediaPath != null && mediaPath.getMediaType() == MediaPath.MediaType.VIDEO) {
                videoNumber++;
            } else {
                photoNumber++;
            }
        }
        // Snapshot of the base project, used for rollback on failure and kept as preDraftMemento
        // on success.
        ProjectXMeo preMemento = myProjectX.createMemento();
        if (preMemento == null) {
            return false;
        }
        // Saved because restoring the poster memento replaces them; the image number is put back
        // after the actor has run, and the aspect ratio is passed to onProjectRestored.
        final int preNumber = myProjectX.getImageNumber();
        final float preAspect = myProjectX.getAspectRatio();
        final String preTemplatePath = host.getInputTemplatePath();
        try {
            // The template path is switched before the memento is handled and the actor is built,
            // and put back if anything throws.
            host.setInputTemplatePath(preparedPackage.templatePath);
            TemplateDraftLoader templateDraftLoader = new TemplateDraftLoader();
            templateDraftLoader.onHandleMemento(preparedPackage.memento, host.getActivity());
            myProjectX.restoreFromMemento(preparedPackage.memento);
            MaterialVisitor actor = templateDraftLoader.new MaterialChangeActor(userMedias, preparedPackage.templatePath);
            actor.setVisitTime(new PlayTime().setTimestamp(-1L));
            BaseMaterialHelper rootMaterial = myProjectX.getRootMaterial();
            if (rootMaterial != null) {
                rootMaterial.acceptAction(actor);
            }
            myProjectX.setImageNumber(preNumber);
            myProjectX.resetRenderSize(videoNumber, photoNumber);
            // Stored only after every step succeeds, so a failed apply leaves isApplied false.
            preDraftMemento = preMemento;
        } catch (Exception e) {
            Log.e(TAG, "Apply draft poster failed: " + preparedPackage.templatePath, e);
            // Rollback to the snapshot; its own failure is only logged, and onProjectRestored
            // still receives the aspect ratio from before apply.
            try {
                myProjectX.restoreFromMemento(preMemento);
            } catch (Exception ex) {
                Log.e(TAG, "Rollback draft poster failed", ex);
            }
            host.setInputTemplatePath(preTemplatePath);
            host.onProjectRestored(preAspect);
            return false;
        }
        host.onProjectRestored(preAspect);
        return true;
    }

    public ProjectXMeo getPreDraftMemento() {
        return preDraftMemento;
    }

    public void setPreDraftMemento(ProjectXMeo preDraftMemento) {
        this.preDraftMemento = preDraftMemento;
    }

    public boolean isApplied() {
        return preDraftMemento != null;
    }

    private boolean restoreBaseProject(MyProjectX myProjectX) {
        if (preDraftMemento == null || myProjectX == null) {
            return false;
        }
        // The field is cleared before restoring, so isApplied is false afterwards even when the
        // restore fails.
        final ProjectXMeo memento = preDraftMemento;
        preDraftMemento = null;
        final float preAspect = myProjectX.getAspectRatio();
        try {
            myProjectX.restoreFromMemento(memento);
        } catch (Exception e) {
            Log.e(TAG, "Restore pre-poster project failed", e);
            // Fallback when the restore throws: the extra materials are stripped so the project
            // keeps only its structure.
            stripNonStructuralMaterials(myProjectX);
        }
        try {
            host.rebuildInputMaterials(myProjectX);
        } catch (Exception e) {
            Log.e(TAG, "Rebuild input materials failed", e);
        }
        // Returns true whenever a snapshot existed, whether or not the restore succeeded.
        host.onProjectRestored(preAspect);
        return true;
    }

    private void stripNonStructuralMaterials(MyProjectX myProjectX) {
        BaseMaterialHelper rootMaterial = myProjectX.getRootMaterial();
        if (rootMaterial == null) {
            return;
        }
        BaseMaterialHelper videoLayer = myProjectX.getVideoLayer();
        MyLayoutMaterial layoutMaterial = myProjectX.getLayoutMaterial();
        // Children are visited from the last index down, so deleting one never shifts an index
        // still to be visited. The root keeps only the video layer and LaceMaterial children, and
        // the video layer keeps only the layout material.
        for (int i = rootMaterial.getChildSize() - 1; i >= 0; i--) {
            BaseMaterial child = rootMaterial.getChild(i);
            if (child != videoLayer && !(child instanceof LaceMaterial)) {
                rootMaterial.delChild(child);
            }
        }
        if (videoLayer != null) {
            for (int i = videoLayer.getChildSize() - 1; i >= 0; i--) {
                BaseMaterial child = videoLayer.getChild(i);
                if (child != layoutMaterial) {
                    videoLayer.delChild(child);
                }
            }
        }
    }

    private List<TextureMaterial> collectUserMediaClones() {
        List<TextureMaterial> userMedias = new ArrayList<>();
        if (inputMaterials == null) {
            return userMedias;
        }
        // Iterates over a copy, so changes to the inherited inputMaterials list do not affect the
        // loop.
        for (BaseMaterial inputMaterial : new ArrayList<>(inputMaterials)) {
            if (inputMaterial == null) {
                continue;
            }
            BaseMaterial mainMaterial = inputMaterial.getMainMaterial();
            if (mainMaterial instanceof TextureMaterial && mainMaterial.getMediaPart() != null) {
                // Clones, not the input materials themselves, go to the actor. Each clone's
                // transform is reset to zero rotation and translation and a scale of 1, so the
                // poster places it without its earlier adjustments.
                BaseMaterial clonedMaterial = mainMaterial.clone();
                if (clonedMaterial instanceof TextureMaterial) {
                    // Reset rotation, translation and scale of the clone
                    clonedMaterial.getTransform().setRotation(0.0f).setTranslation(0.0f, 0.0f).setScale(1.0f, 1.0f);
                    userMedias.add((TextureMaterial) clonedMaterial);
                }
            }
        }
        return userMedias;
    }

    @Override
    public int getTemplateCount(MyProjectX myProjectX) {
        // Reports one template while a poster is applied and none otherwise.
        return isApplied() ? 1 : 0;
    }

    @Override
    public void clearTemplate(MyProjectX myProjectX, MyLayoutMaterial layoutMaterial, Handler handler) {
        // Clearing the template means restoring the base project; the layout material and handler
        // are not used.
        restoreBaseProject(myProjectX);
    }

    @Override
    public void iniTemplate(MyProjectX myProjectX, MyLayoutMaterial layoutMaterial, int themeNumber, Handler handler, Runnable callback) {
        // Builds nothing; it only runs the callback, posted to the handler when one is given and
        // run at once otherwise.
        if (callback != null) {
            if (handler != null) {
                handler.post(callback);
            } else {
                callback.run();
            }
        }
    }

    @Override
    public void buildLayout(LayoutMaterial layoutMaterial, int imageNumber, int templateId) {
        // no-op
    }

    @Override
    public void destroy(boolean releaseThemes) {
        destroy();
    }

    @Override
    public void destroy() {
        preDraftMemento = null;
    }

    /**
     * An id gives "poster_<id>" as it stands. Otherwise the internal name, or "draft_builder", has
     * every character outside letters, digits, '.', '_' and '-' replaced, e.g. "My Poster!"
     * becomes "My_Poster_".
     */
    private static String buildFolderName(Poster poster) {
        String posterId = poster.getId();
        if (!TextUtils.isEmpty(posterId)) {
            return "poster_" + posterId;
        }
        String internalName = poster.getInternalName();
        if (TextUtils.isEmpty(internalName)) {
            internalName = "draft_builder";
        }
        return internalName.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    private static boolean downloadPackage(String zipUrl, File targetFile) {
        // Only URLs starting with "http" are accepted, which includes https.
        if (TextUtils.isEmpty(zipUrl) || !zipUrl.startsWith("http")) {
            return false;
        }
        // The body is written to a ".tmp" file and renamed into place, so a partial download never
        // sits under the target name. Any existing target is deleted first, and the result of the
        // rename is returned.
        File tempFile = new File(targetFile.getAbsolutePath() + ".tmp");
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(ServerHosts.map(zipUrl)).build();
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            try (InputStream inputStream = body.byteStream(); FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                // The body is copied in 8 KB chunks.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
            if (targetFile.exists() && !targetFile.delete()) {
                return false;
            }
            return tempFile.renameTo(targetFile);
        } catch (Exception e) {
            Log.e(TAG, "Download draft poster failed: " + zipUrl, e);
            // On failure the temp file is removed; if that delete fails, it is only logged.
            if (tempFile.exists() && !tempFile.delete()) {
                Log.w(TAG, "Delete temp file failed: " + tempFile);
            }
            return false;
        }
    }
}
