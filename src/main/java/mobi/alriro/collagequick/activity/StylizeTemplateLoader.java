/*
 * Lays out a collage where every input image gets its own full-canvas space at the first image's
 * aspect ratio, then runs a stylize workflow on the first image and swaps the result into a chosen
 * space. loadStylizePuzzle has to run first: it stores the activity, looks up the progress views
 * on the main thread and reads mediaScale, which iniTemplate and buildLayout then use. iniTemplate
 * builds the layout through MakerPuzzleRes and records the first image's path. startStylize either
 * reuses a result cached in generateMap or starts one workflow at a time, whose callbacks drive
 * the loading views and end in replace; restore puts the original image back.
 */
package mobi.alriro.collagequick.activity;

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
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.d_2;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;

import c.f_2;
import c.h_2;
import c.l_2;

import i6.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.scrap.DefaultScrapBuilder;
import mobi.alriro.collagequick.utils.AIAlertDialog;

import org.json.JSONObject;

import u5.a_2;

public class StylizeTemplateLoader extends LayoutTemplateLoader {

    /**
     * Set only in loadStylizePuzzle; startStylize, restore, replace and the dialogs all read it,
     * so that call has to come first.
     */
    private CollageActivityX activityX;
    /**
     * Aspect value read from the first input's shape in loadStylizePuzzle; it is 0 until then.
     */
    private float mediaScale;

    /**
     * These views are looked up in a task passed to runInMainAndRepaint, so callbacks null-check
     * alLoadLayout, aiLoadText and progressBar before use.
     */
    private ViewGroup alLoadLayout;
    private TextView aiLoadText;
    private View loading;
    private ProgressBar progressBar;


    /**
     * Non-null while a stylize run or its preceding download is in progress; set in startStylize
     * and cleared in onFinish and both onFailure callbacks, and that null value is what lets a new
     * run start.
     */
    h_2 workflow;
    /**
     * Path of the first input image, captured in iniTemplate; it is the workflow's source and what
     * restore goes back to.
     */
    private String imagePath;
    private Context context;
    private MyProjectX projectX;
    /**
     * Maps a style key, the part of the style path from its last slash, to the path of the
     * finished result, so the same style is not generated twice.
     */
    private Map<String, String> generateMap;

    public StylizeTemplateLoader(Context context) {
        this.context = context;
        generateMap = new HashMap<>();
    }

    @Override
    void destroy() {
        // Only calls f() on a running workflow; the field is not cleared here.
        if (workflow != null) {
            workflow.f();
        }
    }

    @Override
    void iniTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial,
                     int index, Handler signal, Runnable onLoadCompleted) {
        // With no project nothing is built and onLoadCompleted is not run.
        if (project == null) {
            return;
        }
        this.projectX = project;

        int imageCount = project.getImageNumber();

        buildLayout(layoutMaterial, imageCount, index);
        project.setAspectRatio(mediaScale);
        project.getProjectTime().updateProjectTime();
        project.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
        project.setTouchMode(MyProjectX.TouchMode.SCRAP);
        // inputMaterials must hold at least one material with a media part, since the first one's
        // path is read here.
        imagePath = inputMaterials.get(0).getMediaPart().j().getPath();
        onLoadCompleted.run();
    }

    /**
     * 判断是否正在作画
     */
    public boolean isWorking() {
        // True from startStylize until onFinish or a failure callback clears workflow, including
        // while resources download.
        if (workflow != null) return true;
        return false;
    }


    /**
     * Called from the generation failure path; hides both loading views before the error dialog.
     */
    private void showError() {
        loading.setVisibility(View.GONE);
        alLoadLayout.setVisibility(View.GONE);
        AIAlertDialog.showError(activityX);
    }

    /**
     * Hides the loading views and shows the no-download dialog, whose action is the given retry
     * runnable.
     */
    private void showNoDown(Runnable runnable) {
        loading.setVisibility(View.GONE);
        alLoadLayout.setVisibility(View.GONE);
        AIAlertDialog.showNoDownload(activityX, runnable);
    }


    @Override
    void clearTemplate(MyProjectX project,
                       MyLayoutMaterial layoutMaterial,
                       Handler signal) {

    }

    @Override
    int getTemplateCount(MyProjectX project) {
        return 0;
    }


    /**
     * 构建版式Layout
     */
    @Override
    void buildLayout(LayoutMaterial layout,
                     int imageCount, int layoutNum) {
        // Describes one rectangle per input material, each spanning the whole canvas at
        // mediaScale; with mediaScale still 0 the res falls back to 1.
        MakerPuzzleRes info = new MakerPuzzleRes();
        info.setScale(mediaScale);
        info.setImageNumber(inputMaterials.size());
        info.setContext(context);
        info.setName("ai grid");
        info.loadDataFromFile();
        layout.getShape().c();
        c_2 puzzleBuilder = new c_2();
        // Anonymous subclass so the spaces created while parsing are MySpaceMaterial.
        DefaultScrapBuilder scrapBuilder = new DefaultScrapBuilder(layout, inputMaterials) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }
        };

        // Parses the JSON into spaces on layout; terminate() is called once parsing is done,
        // before the children are touched below.
        puzzleBuilder.a(info.getJsonObject(), scrapBuilder);
        scrapBuilder.terminate();

        layout.getPuzzleExtras().setTemplateName(info.getName());


        // Empties every space: deleting index 0 childSize times removes all children, since each
        // delete shifts the rest down.
        for (int j = 0; j < layout.getChildSize(); j++) {
            BaseMaterial child = layout.getChild(j);
            for (int i = child.getChildSize(); i > 0; i--) {
                child.delChild(0);
            }
        }

        Random random = new Random();

        // i counts image media placed so far; it can differ from t when a space holds a non-image
        // media.
        int i = 0;
        for (int t = 0; t < layout.getChildSize(); t++) {
            BaseMaterial child = layout.getChild(t);
            if (child instanceof SpaceMaterial) {
                // Space t gets input t; spaces beyond the inputs stay empty.
                if (t < inputMaterials.size()) {
                    SpaceMaterial childSpace = (SpaceMaterial) child;
                    childSpace.getTransform().o(0F);
                    childSpace.getTransform().s(0, 0).q(1, 1);
                    BaseMaterial material = inputMaterials.get(t);
                    childSpace.addChild(material);
                    childSpace.autoFillSpace();
                    d_2 part = material.getMediaPart();
                    if (part != null) {
                        e_2<BaseMaterial> media = part.l();

                        // Passes false to R for the first two image media and true for the rest;
                        // with three images, i runs 0, 1, 2, giving false, false, true.
                        if (media instanceof x.h_2) {
                            x.h_2 imageMedia = (x.h_2) media;
                            imageMedia.R(i >= 2);
                            i++;
                        }
                    }
                }
            }
        }

    }

    /**
     * MakerPuzzleRes类
     */
    public static class MakerPuzzleRes extends PuzzleRes {

        /**
         * Width-to-height ratio; values of 0 or less are replaced by 1 when loading.
         */
        float scale = 1.0F;

        @Override
        public void loadDataFromFile() {

            float scaleWH = scale;

            if (scaleWH <= 0) {
                scale = 1.0F;
                scaleWH = 1.0F;
            }

            float DEFAULT_SIZE = 1000;
            float DEFAULT_WIDTH = 1f;
            float DEFAULT_HEIGHT = 1f;

            Matrix matrix = new Matrix();
            matrix.postScale(DEFAULT_HEIGHT, DEFAULT_WIDTH);

            List<RectF> rects = new ArrayList<>();

            // All rects are identical and start at the origin, so every space covers the whole
            // canvas, with the longer side at 1000. Example: scale 0.75 gives 750 by 1000, scale 2
            // gives 1000 by 500.
            for (int i = 0; i < getImageNumber(); i++) {
                if (scaleWH <= 1.0F) {
                    DEFAULT_HEIGHT = DEFAULT_SIZE;
                    DEFAULT_WIDTH = DEFAULT_HEIGHT * scaleWH;
                    rects.add(new RectF(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT));
                } else {
                    DEFAULT_HEIGHT = DEFAULT_SIZE / scaleWH;
                    DEFAULT_WIDTH = DEFAULT_SIZE;
                    rects.add(new RectF(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT));
                }
            }


            // puzzle_extras marks the layout as overlapping with a transparent image background
            // and carries the ratio used.
            final String head = "{\n"
                    + "  \"data\": {\n"
                    + "    \"puzzle_extras\": {\n"
                    + "      \"isImageBackground\": true,\n"
                    + "      \"isoverlap\": true,\n"
                    + "      \"imageName\": \"Transparent\",\n"
                    + "      \"scaleWH\": " + scaleWH + "\n"
                    + "    },\n"
                    + "    \"rect\": [\n";

            String tail = "    ]\n" + "  }\n" + "}";

            String jsonStr = "";


            for (int i = 0; i < getImageNumber(); i++) {
                // Each entry is named rect_i with a space on each side and holds left, top, right
                // and bottom rounded to ints.
                String template = "{\n" + "        \"name\": \" rect_" + i + " \",\n"
                        + "        \"position\": [\n" + "         " + Math.round(rects.get(i).left)
                        + ",\n" + "         " + Math.round(rects.get(i).top) + ",\n"
                        + "         " + Math.round(rects.get(i).right) + ",\n" + "         "
                        + Math.round(rects.get(i).bottom) + "\n" + "        ],\n"
                        + "        \"isMaskLayout\": false\n";

                // Only the last entry omits the trailing comma so the array stays valid JSON; with
                // zero images the array is empty.
                if (i == getImageNumber() - 1) {
                    template += "      }\n";
                } else {
                    template += "      },\n";
                }

                jsonStr += template;
            }

            jsonStr = head + jsonStr + tail;


            // On a parse error the stack trace is printed and jsonObject keeps its prior value.
            try {
                Log.i("MyData", " jsonStr " + jsonStr);
                jsonObject = new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    /**
     * Swaps the first child of the space back to a material made from the original image path,
     * using the same steps as replace.
     */
    public void restore(BaseMaterial childSpace) {
        //还原
        BaseMaterial material = activityX.getMaterialFromPath(imagePath);
        childSpace.delChild(0);
        childSpace.addChild(material);
        projectX.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
    }


    /**
     * Must run before iniTemplate and startStylize. The view lookups go through
     * runInMainAndRepaint, while mediaScale is read and runnable is run right away on the calling
     * thread.
     */
    public void loadStylizePuzzle(CollageActivityX collageActivityX, Runnable runnable) {
        this.activityX = collageActivityX;
        activityX.runInMainAndRepaint(() -> {
                    alLoadLayout = activityX.findViewById(R.id.ll_ai_load);
                    aiLoadText = activityX.findViewById(R.id.txt_ai_load);
                    loading = activityX.findViewById(R.id.iv_loading);
                    progressBar = activityX.findViewById(R.id.ai_progress_bar);
                }
        );
        mediaScale = inputMaterials.get(0).getShape().c();
        runnable.run();
    }


    public void startStylize(BaseMaterial childSpace, String stylePath) {

        // Returns without effect on a null space, while a run is active, or on an empty style
        // path; no callback fires in these cases.
        if (childSpace == null) return;

        if (workflow != null) {
            return;
        }

        if (TextUtils.isEmpty(stylePath)) return;

        // The key keeps the slash, for example /styles/oil.png gives /oil.png, so styles with the
        // same file name in different folders share one cache entry.
        String key = stylePath.substring(stylePath.lastIndexOf("/"), stylePath.length());

        String cachePath = generateMap.get(key);
        // A cached result is swapped in directly, without showing the loading views.
        if (cachePath != null) {
            replace(childSpace, cachePath);
            return;
        }

        // Output directory for the workflow, created on first use.
        String tempDownPath = a_2.h + "/stylize/";

        File tempDown = new File(tempDownPath);
        if (!tempDown.exists()) {
            tempDown.mkdirs();
        }
        // Callbacks for the generation step; they show, update and hide the loading views and
        // finish by swapping in the result or showing an error.
        l_2.d_2 imagineListener = new l_2.d_2() {
            @Override
            public void onStartRatiocination() {
                activityX.runInMainAndRepaint(() -> {
                    activityX.findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
                    if (alLoadLayout != null) {

                        alLoadLayout.setVisibility(View.VISIBLE);
                    }
                    if (aiLoadText != null) {
                        aiLoadText.setText(R.string.ai_picture_generating);
                    }
                });
            }

            @Override
            public void onRunRatiocination(int all, int current) {
                if (progressBar != null) {
                    // Float division turns the step count into a percent: 5 of 20 gives 25,
                    // whereas integer division would stay at 0 until the end.
                    progressBar.post(() -> progressBar.setProgress((int) (current * 1.0F / all * 100)));
                }
            }

            @Override
            public void onFinish() {
                activityX.runInMainAndRepaint(() -> {
                    activityX.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                    if (alLoadLayout != null) {
                        alLoadLayout.setVisibility(View.GONE);
                    }
                });
                // The result path is read from workflow before the field is cleared, then cached
                // under the style key and put into the space.
                String cachePath = workflow.r();
                generateMap.put(key, cachePath);
                replace(childSpace, cachePath);
                workflow = null;
            }

            @Override
            public void onFailure() {
                // Cleared first so isWorking turns false and a new startStylize can begin; the UI
                // tasks below skip their work if the activity is finishing or destroyed.
                workflow = null;
                activityX.runInMainAndRepaint(() -> {
                    if (activityX.isFinishing() || activityX.isDestroyed()) {
                        return;
                    }
                    activityX.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                    if (alLoadLayout != null) {
                        alLoadLayout.setVisibility(View.GONE);
                    }

                });
                activityX.runInMainAndRepaint(() -> {
                    if (activityX.isFinishing() || activityX.isDestroyed()) {
                        return;
                    }
                    showError();
                });
            }
        };

        // f_2.m(context) chooses between two workflow classes built with the same listener, source
        // image and style.
        if (f_2.m(context)) {
            workflow = new e.e_2(imagineListener, imagePath, stylePath);
        } else {
            workflow = new h_2(imagineListener, imagePath, stylePath);
        }

        // Passes the context, the output directory, mediaScale and a callback that forwards an
        // image path and size to a_2.k.a.
        workflow.u(context)
                .v(tempDownPath)
                .w(mediaScale)
                .o((imgPath, width, height) -> a_2.k.a(imgPath, width, height));


        // When g() is true, p() starts at once; otherwise i() runs first with download callbacks,
        // and p() only starts from onSucceed.
        if (workflow.g()) {
            workflow.p();
        } else {
            workflow.i(context, new c.d_2.b_2() {

                @Override
                public void onStartDownload(c.d_2 ins) {
                    activityX.runInMainAndRepaint(() -> {
                        activityX.findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
                        if (alLoadLayout != null) {
                            alLoadLayout.setVisibility(View.VISIBLE);
                        }
                        if (aiLoadText != null) {
                            aiLoadText.setText(R.string.ai_resource_downloading);
                        }
                    });
                }

                @Override
                public void onDownloading(c.d_2 ins) {
                }

                @Override
                public void downloadProgress(c.d_2 ins, long progress) {
                    if (progressBar != null) {
                        // The download progress value is put on the bar unchanged, only cast to
                        // int.
                        progressBar.post(() -> progressBar.setProgress((int) progress));
                    }
                }

                @Override
                public void onFailure(c.d_2 ins) {
                    // workflow is cleared before the retry runnable is built, since startStylize
                    // returns at once while it is non-null.
                    workflow = null;
                    activityX.runInMainAndRepaint(() -> {
                        activityX.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                        if (alLoadLayout != null) {
                            alLoadLayout.setVisibility(View.GONE);
                        }
                    });
                    Runnable runnable = () -> StylizeTemplateLoader.this.startStylize(childSpace, stylePath);

                    // Depending on y6.h_2.a(context), either the no-network dialog or the
                    // no-download dialog is shown, each offering the retry; neither appears unless
                    // isShowActivity() is true.
                    if (!y6.h_2.a(context)) {
                        activityX.runInMainAndRepaint(() -> {
                            if (!activityX.isShowActivity()) return;
                            AIAlertDialog.showNoNetwork(activityX, runnable);
                        });
                    } else {
                        activityX.runInMainAndRepaint(() -> {
                            if (!activityX.isShowActivity()) return;
                            showNoDown(runnable);
                        });
                    }
                }

                @Override
                public void onSucceed(c.d_2 ins) {
                    workflow.p();
                }
            });
        }
    }


    /**
     * Replaces the space's first child with a material loaded from cachePath and raises
     * MATERIAL_CHANGE so project listeners see the new image.
     */
    private void replace(BaseMaterial childSpace, String cachePath) {
        BaseMaterial material = activityX.getMaterialFromPath(cachePath);
        childSpace.delChild(0);
        childSpace.addChild(material);
        projectX.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
    }


}
