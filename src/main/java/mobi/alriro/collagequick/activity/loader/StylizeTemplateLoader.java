/*
 * Builds a one-image "stylize" collage whose cell matches the first input's aspect ratio, then
 * runs a style-transfer task on that image and swaps the result into the collage.
 * loadStylizePuzzle is meant to run first: it stores the activity, looks up its loading views and
 * reads mediaScale, which buildLayout, the project aspect ratio and the task all use. iniTemplate
 * builds the layout and records the first input's file path in imagePath, which both startStylize
 * and restore need. startStylize reuses a result cached in generateMap by style file name, or else
 * creates a task, downloading its model first when it is not ready. The workflow field is the busy
 * flag: it is set while a task or its model download is pending and cleared on finish or failure,
 * and startStylize refuses to start while it is set.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.ffplayerlib.player.AppContext;

import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;
import app.segment.PredictAndSaveTask;
import app.processor.PredictMinProcessor;

import media.ImageMediaData;
import util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.scrap.DefaultScrapBuilder;
import mobi.alriro.collagequick.utils.AIAlertDialog;

import mobi.alriro.lib.collage.create.LayoutFactory;

import org.json.JSONObject;

public class StylizeTemplateLoader extends LayoutTemplateLoader {

    Context context;
    /**
     * Aspect of the first input's shape, set in loadStylizePuzzle and still 0 before that, in
     * which case MakerPuzzleRes falls back to a scale of 1.
     */
    private float mediaScale;
    private MyProjectX projectX;
    /**
     * File path of the first input's media, recorded by iniTemplate; while it is null both restore
     * and startStylize return early.
     */
    private String imagePath;
    PredictAndSaveTask workflow;
    /**
     * Maps the style path's last segment, including its leading slash, to the output file already
     * produced for that style.
     */
    Map<String ,String > generateMap;
    /**
     * These views are looked up in loadStylizePuzzle; showError and showNoDown use loading and
     * alLoadLayout directly.
     */
    private View loading;
    CollageActivityX activityX;
    ViewGroup alLoadLayout;
    TextView aiLoadText;
    ProgressBar progressBar;


    public StylizeTemplateLoader(Context context) {
        this.context = context;
        generateMap = new HashMap<>();
    }

    @Override
    public void iniTemplate(MyProjectX templateProject, MyLayoutMaterial layoutMaterial, int templateIndex, Handler handler, Runnable callback) {
        // With no project nothing is built and the callback is not run either.
        if (templateProject == null) {
            return;
        }
        this.projectX = templateProject;
        // buildLayout reads mediaScale, so the project aspect ratio set next matches the
        // rectangles it generated.
        buildLayout(layoutMaterial, templateProject.getImageNumber(), templateIndex);
        templateProject.setAspectRatio(mediaScale);
        templateProject.getProjectTime().updateProjectTime();
        templateProject.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));

        templateProject.setTouchMode(MyProjectX.TouchMode.SCRAP);

        // Only the first input is stylized, so only its file path is kept.
        if (!inputMaterials.isEmpty()){
            BaseMaterial baseMaterial = inputMaterials.get(0);
            MediaPart mediaPart = baseMaterial.getMediaPart();
            if (mediaPart != null && mediaPart.getMediaFile() != null){
                imagePath = mediaPart.getMediaFile().getPath();
            }
        }
        templateProject.setBackground(BgImageManager.getInstance(CollageQuickApplication.context).getRes(3), handler);
        // The callback runs after the layout, touch mode and background have been set.
        callback.run();
    }

    /**
     * Swaps child 0 of the given collage material back to a texture of the original image; with no
     * children nothing is swapped but the change event still fires.
     */
    public void restore(BaseMaterial collageMaterial){
        if (imagePath == null) {
            return;
        }
        TextureMaterial textureMaterial = activityX.getMaterialFromPath(imagePath);
        if (collageMaterial.getChildSize() > 0) {
            collageMaterial.delChild(0);
            collageMaterial.addChild(textureMaterial);
        }
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
    }
    @Override
    public void clearTemplate(MyProjectX templateProject, MyLayoutMaterial layoutMaterial, Handler handler) {

    }

    @Override
    public int getTemplateCount(MyProjectX templateProject) {
        return 0;
    }

    @Override
    public void destroy(boolean removeDraft) {

    }

    /**
     * Cancels a running task; the boolean overload does nothing.
     */
    @Override
    public void destroy() {
        if (workflow!=null)
            workflow.cancel();
    }

    /**
     * True from task creation until its finish or failure callback, including while the model
     * downloads.
     */
    public boolean isWorking(){
        return workflow != null;
    }

    public void loadStylizePuzzle(CollageActivityX activityX,Runnable runnable){
        this.activityX = activityX;
        // The lookups go through runInMainAndRepaint, so they may not have run yet when runnable
        // is called; the task callbacks null-check these views for that reason.
        activityX.runInMainAndRepaint(()->{
            this.alLoadLayout = activityX.findViewById(R.id.ll_ai_load);
            aiLoadText = activityX.findViewById(R.id.txt_ai_load);
            this.loading = activityX.findViewById(R.id.iv_loading);
            progressBar = activityX.findViewById(R.id.ai_progress_bar);
        });
        // Needs at least one input material.
        this.mediaScale = inputMaterials.get(0).getShape().getAspect();
        runnable.run();
    }

    /**
     * Generates puzzle JSON with one rectangle per input, lets LayoutFactory build spaces through
     * the scrap builder, then empties every space and places the inputs by index.
     */
    @Override
    public void buildLayout(LayoutMaterial layoutMaterial, int imageCount, int templateIndex) {
        //初始化将选中图片用PuzzleJsonParser,使用DefaultScrapBuilder中方法形成,用于图片的适配
        MakerPuzzleRes makerPuzzleRes = new MakerPuzzleRes();
        makerPuzzleRes.setScale(this.mediaScale);
        makerPuzzleRes.setImageNumber(inputMaterials.size());
        makerPuzzleRes.setContext(context);
        makerPuzzleRes.setName("ai grid");
        makerPuzzleRes.loadDataFromFile();

        layoutMaterial.getShape().getAspect();

        LayoutFactory layoutFactory = new LayoutFactory();
        // The anonymous subclass makes every space the factory creates a MySpaceMaterial.
        DefaultScrapBuilder scrapBuilder = new DefaultScrapBuilder(layoutMaterial, inputMaterials) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }
        };
        layoutFactory.buildLayouts(makerPuzzleRes.getJsonObject(), scrapBuilder);
        scrapBuilder.terminate();

        layoutMaterial.getPuzzleExtras().setName(makerPuzzleRes.getName());

        // Deleting child 0 once per original child removes them all, so each space starts empty
        // before inputs are placed.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial childMaterial = layoutMaterial.getChild(i);
            int n = childMaterial.getChildSize();
            for (int j = n; j > 0; j--) {
                childMaterial.delChild(0);
            }
        }

        int placedImages = 0;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            // Space i receives input i; spaces beyond the input count stay empty, and non-space
            // children are skipped.
            if (baseMaterial instanceof SpaceMaterial && i < inputMaterials.size()) {
                SpaceMaterial space = (SpaceMaterial) baseMaterial;
                // The transform is reset to identity so autoFillSpace fits the image from a clean
                // state.
                space.getTransform().setRotation(0f).setTranslation(0, 0).setScale(1, 1);
                BaseMaterial inputMaterial = inputMaterials.get(i);
                space.addChild(inputMaterial);
                space.autoFillSpace();
                MediaPart mediaPart = inputMaterial.getMediaPart();
                if (mediaPart != null) {
                    MediaData mediaData = mediaPart.getMediaData();
                    if (mediaData instanceof ImageMediaData) {
                        ((ImageMediaData) mediaData).setHighlighted(placedImages >= 2);
                        ++placedImages;
                    }
                }
            }
        }
    }

    /**
     * Builds the puzzle JSON in memory from scale and image count instead of reading it from a
     * file.
     */
    public static class MakerPuzzleRes extends PuzzleRes {
        float scale = 1f;
        @Override
        public void loadDataFromFile() {
            // The rectangles and "scaleWH" below read this local copy, which falls back to 1
            // together with the field.
            float scale = this.scale;
            // A zero or negative scale becomes 1 in both the field and the local copy.
            if(scale<=0)this.scale=scale=1f;
            Matrix scaleMatrx = new Matrix();
            scaleMatrx.postScale(1, 1);

            List<RectF> rectFS = new ArrayList<>();
            int len = getImageNumber();
            // Every rectangle is the same, fitted inside a 1000 by 1000 box: scale 0.75 gives
            // 0,0,750,1000, and scale 2 gives 0,0,1000,500.
            for (int i = 0; i < len; i++) {
                if(scale<=1){
                    rectFS.add(new RectF(0, 0, 1000*scale, 1000));
                }else {
                    rectFS.add(new RectF(0, 0, 1000, 1000/scale));
                }
            }

            // Entries are joined with commas and the last one has none, so the array stays valid
            // JSON; with zero images the array is empty.
            String rectstr = "";
            for (int i = 0; i < getImageNumber(); i++) {
                String rectEntry = "{\n        \"name\": \" rect_"+i+" \",\n        \"position\": [\n         "
                        +Math.round(rectFS.get(i).left)+",\n         "
                        +Math.round(rectFS.get(i).top)+",\n         "
                        +Math.round(rectFS.get(i).right)+",\n         "
                        +Math.round(rectFS.get(i).bottom)+"\n        ],\n        \"isMaskLayout\": false\n";
                if(i==getImageNumber()-1){
                    rectstr = rectstr  + rectEntry + "      }\n";
                }else {
                    rectstr = rectstr  + rectEntry + "      },\n";
                }
            }

            // scaleWH is written by float concatenation, so a scale of 0.75 appears as 0.75.
            String jsonStr = "{\n  \"data\": {\n    \"puzzle_extras\": {\n      \"isImageBackground\": true,\n      \"isoverlap\": true,\n      \"imageName\": \"Transparent\",\n      \"scaleWH\": "
                    +scale+"\n    },\n    \"rect\": [\n"
                    +rectstr
                    +"    ]\n  }\n}";

            try {
                Log.i("MyData"," jsonStr "+jsonStr);
                // If parsing throws, the stack trace is printed and jsonObject keeps whatever it
                // held before.
                jsonObject = new JSONObject(jsonStr);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    /**
     * Unlike restore, this deletes child 0 without checking that a child exists.
     */
    final void replace(BaseMaterial collageMaterial,String stylePathUrl){
        TextureMaterial textureMaterial = activityX.getMaterialFromPath(stylePathUrl);
        collageMaterial.delChild(0);
        collageMaterial.addChild(textureMaterial);
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
    }

    public void startStylize(final BaseMaterial collageMaterial,String stylePathUrl) {
        // Ignored while a task or model download is pending.
        if (collageMaterial == null || workflow!= null){
            return;
        }
        if(TextUtils.isEmpty(stylePathUrl)){
            return;
        }

        // The cache key is the text from the last slash on, so "a/b/wave.png" gives "/wave.png"; a
        // path with no slash makes lastIndexOf return -1 and substring throw.
        String name = stylePathUrl.substring(stylePathUrl.lastIndexOf("/"),stylePathUrl.length());
        String path = generateMap.get(name);
        // A cached result is swapped in at once, with no task or loading UI.
        if (path != null){
            replace(collageMaterial,path);
            return;
        }

        // The output directory is created before imagePath is checked, so it may be made even when
        // no task follows.
        final String outPath = AppContext.rootDir + "/stylize/";
        File pathFile = new File(outPath);
        if(!pathFile.exists()){
            pathFile.mkdirs();
        }
        if (imagePath == null) {
            return;
        }
        BaseTask.TaskListener taskListener = new BaseTask.TaskListener() {
            @Override
            public void onFailure() {
                // Cleared first so the user can start another attempt once the error shows.
                workflow = null;
                activityX.runInMainAndRepaint(()->{
                    // UI work is skipped once the activity is finishing or destroyed.
                    if (activityX.isFinishing() || activityX.isDestroyed()) return;
                    activityX.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                    if (alLoadLayout != null) alLoadLayout.setVisibility(View.GONE);
                });
                activityX.runInMainAndRepaint(()->{
                    if (activityX.isFinishing() || activityX.isDestroyed()) return;
                    showError();
                });
            }

            @Override
            public void onFinish() {
                activityX.runInMainAndRepaint(()->{
                    activityX.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                    if (alLoadLayout != null){
                        alLoadLayout.setVisibility(View.GONE);
                    }
                });

                String name = stylePathUrl .substring(stylePathUrl.lastIndexOf("/"),stylePathUrl.length());
                // The result path is read before workflow is cleared at the end of this method.
                String outPath = workflow.getResultPath();
                generateMap.put(name,outPath);
                replace(collageMaterial,outPath);
                workflow = null;
            }

            @Override
            public void onRunRatiocination(int total, int current) {
                if (progressBar != null){
                    // Reports percent done: 3 of 12 steps gives 25.
                    progressBar.post(()->progressBar.setProgress((int) (current*1.0f/total*100)));
                }
            }

            @Override
            public void onStartRatiocination() {
                activityX.runInMainAndRepaint(()->{
                    activityX.findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
                    if (alLoadLayout != null){
                        alLoadLayout.setVisibility(View.VISIBLE);
                    }
                    if (aiLoadText != null){
                        aiLoadText.setText(R.string.ai_picture_generating);
                    }
                });
            }
        };

        // Memory-limited devices get PredictMinProcessor; both tasks take the same listener,
        // source image and style path.
        if(ImageUtils.isMemoryLimited(context)){
            workflow = new PredictMinProcessor(taskListener, imagePath, stylePathUrl);
        }else {
            workflow = new PredictAndSaveTask(taskListener, imagePath, stylePathUrl);
        }
        // Output goes to the stylize folder, scaled by mediaScale, with bitmaps loaded through
        // AppContext.bitmapLoader.
        workflow.setContext(context).setOutputDir(outPath).setScale(mediaScale).setBitmapLoader((path1, width, height) -> AppContext.bitmapLoader.loadBitmap(path1, width, height));
        // A ready task runs now; otherwise the model is downloaded first and the task runs from
        // onSucceed.
        if (workflow.isReady()){
            workflow.run();
        } else {
            workflow.download(context, new ModelFile.DownloadListener() {
                @Override
                public void onStartDownload(ModelFile modelFile) {
                    activityX.runInMainAndRepaint(()->{
                        activityX.findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
                        if (alLoadLayout != null){
                            alLoadLayout.setVisibility(View.VISIBLE);
                        }
                        if (aiLoadText != null){
                            aiLoadText.setText(R.string.ai_resource_downloading);
                        }
                    });
                }

                @Override
                public void onDownloading(ModelFile modelFile) {

                }

                @Override
                public void downloadProgress(ModelFile modelFile, long progress) {
                    if (progressBar != null){
                        // The download progress is passed to the bar unchanged.
                        progressBar.post(()->progressBar.setProgress((int) progress));
                    }
                }

                @Override
                public void onSucceed(ModelFile modelFile) {
                    workflow.run();
                }

                @Override
                public void onFailure(ModelFile modelFile) {
                    // Cleared so the retry below can pass the busy check in startStylize.
                    workflow = null;
                    activityX.runInMainAndRepaint(()->{
                        activityX.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                        if (alLoadLayout != null){
                            alLoadLayout.setVisibility(View.GONE);
                        }
                    });

                    // Retrying calls startStylize again with the same material and style, which
                    // may hit the cache or start a new download.
                    Runnable retry = ()->startStylize(collageMaterial,stylePathUrl);

                    // A connected device gets the download-failed dialog and an offline one the
                    // no-network dialog; both only show while isShowActivity is true.
                    if (NetworkUtil.isConnected(context)){
                        activityX.runInMainAndRepaint(()->{
                            if (activityX.isShowActivity()){
                                showNoDown(retry);
                            }
                        });
                    } else {
                        activityX.runInMainAndRepaint(()->{
                            if (activityX.isShowActivity()){
                                AIAlertDialog.showNoNetwork(activityX,retry);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Hides the loading views, then shows the generic error dialog on the activity.
     */
    final void showError(){
        loading.setVisibility(View.GONE);
        alLoadLayout.setVisibility(View.GONE);
        AIAlertDialog.showError(activityX);
    }

    /**
     * Hides the loading views and shows the download-failed dialog, which is given the retry
     * runnable.
     */
    final void showNoDown(Runnable runnable){
        loading.setVisibility(View.GONE);
        alLoadLayout.setVisibility(View.GONE);
        AIAlertDialog.showNoDownload(activityX,runnable);
    }
}
