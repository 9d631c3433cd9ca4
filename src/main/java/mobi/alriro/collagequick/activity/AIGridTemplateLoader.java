/*
 * Turns the input pictures into an overlapping collage after passing them through a processing
 * workflow. loadAIGridPuzzle shows the loading views and may first download workflow resources. It
 * then runs the workflow on the input media paths. On finish it replaces inputMaterials with the
 * output files and then runs the given callback. The first iniTemplate builds the layout from a
 * generated template in which every picture gets the same rectangle, and moves each space by a
 * random offset; because the built template is kept in res, later calls only re-notify the
 * project. destroy calls the workflow's f and empties the cache folder.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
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

import c.b_2;
import c.f_2;
import c.l_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.scrap.DefaultScrapBuilder;
import mobi.alriro.collagequick.utils.AIAlertDialog;

import org.json.JSONObject;

import u5.a_2;

import x.h_2;

public class AIGridTemplateLoader extends LayoutTemplateLoader{

    private Context context;
    /**
     * Cache folder handed to the workflow; it is also the folder destroy empties.
     */
    private String dirCache;
    /**
     * Created anew on each loadAIGridPuzzle call; complete reads its output paths and destroy
     * calls f on it.
     */
    private c.b_2 workflow;
    /**
     * Set by the first buildLayout and not cleared anywhere here, so a non-null value also means
     * the layout has already been built.
     */
    private PuzzleRes res;
    /**
     * These views are looked up inside a task posted to the main thread, so they can still be null
     * when the early callbacks fire; those callbacks check for null.
     */
    private TextView aiLoadText;
    private View loading;
    private ProgressBar progressBar;
    private ViewGroup alLoadLayout;

    public AIGridTemplateLoader(Context context){
        this.context =context;

    }

    /**
     * Counts the stored templates for the project's image number, giving 0 for a null project or a
     * null list; buildLayout itself uses one generated template whatever index it gets.
     */
    @Override
    int getTemplateCount(MyProjectX project) {
        if(project == null){
            return 0;
        }
        LayoutPuzzleManage manage = LayoutPuzzleManage.getSingletManager(context);
        List<PuzzleRes> puzzleResList = manage.getPuzzleRess(project.getImageNumber());
        if(puzzleResList == null){
            return 0;
        }
        return puzzleResList.size();
    }

    @Override
    void clearTemplate(MyProjectX project, MyLayoutMaterial myLayoutMaterial, Handler handler) {
    }

    @Override
    void iniTemplate(MyProjectX project, MyLayoutMaterial material, int index, Handler handler, Runnable next) {
        if(project == null){
            return;
        }
        // After the first build only MATERIAL_CHANGE is sent, so the random placement is not
        // redone and next is not run again.
        if(res != null){
            project.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
            return;
        }
        buildLayout(material, project.getImageNumber(), index);
        // The aspect ratio comes from collageUse.scaleType.a, not from the generated template.
        project.setAspectRatio(collageUse.scaleType.a);
        project.getProjectTime()
                .updateProjectTime();
        project.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
        project.setTouchMode(MyProjectX.TouchMode.SCRAP);
        next.run();

        project.setBackground(BgImageManager.getInstance(CollageQuickApplication.context)
                .getRes("C7"), handler);

    }

    @Override
    void buildLayout(LayoutMaterial layoutMaterial, int imageNumber, int index) {
        // The generated template gets one rectangle per entry in inputMaterials, so after complete
        // it matches the number of workflow outputs.
        res = new MakerPuzzleRes();
        res.setImageNumber(inputMaterials.size());
        res.setContext(context);
        res.setName("ai grid");
        res.loadDataFromFile();
        // The value from the layout shape's c() widens the horizontal offset range below.
        float ratio = layoutMaterial.getShape().c();
        i6.c_2 tempLoader = new i6.c_2();

        DefaultScrapBuilder scrapBuilder = new DefaultScrapBuilder(layoutMaterial,inputMaterials) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }
        };
        // Parses the generated JSON into spaces through the scrap builder; terminate is called
        // before the children are read back.
        tempLoader.a(res.getJsonObject(), scrapBuilder);
        scrapBuilder.terminate();
        layoutMaterial.getPuzzleExtras().setTemplateName(res.getName());
        // Empties every child of the built layout by deleting index 0 as many times as it has
        // children, so each space starts with no content.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial mChild = layoutMaterial.getChild(i);
            int size = mChild.getChildSize();
            for (int i1 = size; i1 > 0; i1--) {
                mChild.delChild(0);
            }
        }
        Random random = new Random();
        int min = 125;
        int max = 250;
        // random offsets, pushed at least 250 away from the centre on both axes
        List<PointF> list = new ArrayList<>();
        for(int i = 0;i < layoutMaterial.getChildSize();i++){
            // x starts in [-125·ratio, 125·ratio) and y in [-125, 124]. Example with ratio 1:
            // nextInt values 200 and 10 give x 75 → 325 and y -115 → -365; a value of exactly 0 is
            // pushed to -250.
            float x = random.nextInt((int)(250 * ratio)) - min * ratio;
            float y = random.nextInt(250) - min;
            if(x > 0){
                x = x + max;
            }else{
                x = x - max;
            }
            if(y > 0){
                y = y + max;
            }else{
                y = y - max;
            }
            list.add(new PointF(x,y));
        }
        // Sorts offsets by ascending y, so space 0 gets the smallest y. The y values are whole
        // numbers, so casting their difference to int keeps the order.
        Collections.sort(list,(o1, o2) -> {
            return (int)(o1.y - o2.y);
        });
        // Counts pictures whose media source is an h_2: the first two get R(false), every later
        // one R(true).
        int isMask = 0;
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial material = layoutMaterial.getChild(i);
            if(material instanceof SpaceMaterial){
                // Spaces past the number of inputs keep no content and no offset.
                if(i >= inputMaterials.size()){
                    continue;
                }
                SpaceMaterial mySpace = (SpaceMaterial) material;
                PointF pointF = list.get(i);
                // Factor between 0.71 and 1.00 (nextInt(30) gives 0..29), passed to both arguments
                // of q.
                float size = 1 - random.nextInt(30) * 0.01f;
                mySpace.getTransform().o(0).s(pointF.x,
                        pointF.y).q(size,
                        size);
                // Pictures match spaces by position, and each input is placed at most once, so no
                // clone is needed here.
                BaseMaterial imageMaterial = inputMaterials.get(i);
                mySpace.addChild(imageMaterial);
                mySpace.autoFillSpace();
                d_2 mediaPart = imageMaterial.getMediaPart();
                if(mediaPart != null){
                    MediaSourceX filterPart = mediaPart.l();
                if (filterPart instanceof h_2) {
                    ((h_2) filterPart).R(isMask >= 2);
                    isMask++;
                }
                }
            }
        }
    }

    /**
     * Template resource built in memory rather than read from a file. It holds getImageNumber()
     * rectangles, each from 0,0 to 667,1000 (1000 / 1.5 = 666.67, rounded). Its puzzle extras mark
     * the template as overlapping, with a transparent image background and scaleWH 0.6666667.
     */
    public static class MakerPuzzleRes extends PuzzleRes {
        @Override
        public void loadDataFromFile() {
            int mAppWidth = 1000;
            int mAppHeight = 1000;
            float x = 1f;
            Matrix mapMatrix = new Matrix();
            mapMatrix.postScale(x, x);
            List<RectF> mTempRectList = new ArrayList<>();
            int imageNumber = getImageNumber();
            for (int i = 0; i < imageNumber; i++) {
                mTempRectList.add(new RectF(0, 0, mAppWidth * x / 1.5f, mAppHeight * x));
            }
            // Each rect entry is built by hand. Only the last entry closes without a comma, which
            // keeps the array valid JSON; with zero images the rect array stays empty.
            String childJsonStr = "";
            for (int i = 0; i < getImageNumber(); i++) {
                childJsonStr += "{\n" +
                        "        \"name\": \" rect_" + i + " \",\n" +
                        "        \"position\": [\n" +
                        "         " + Math.round(mTempRectList.get(i).left) + ",\n" +
                        "         " + Math.round(mTempRectList.get(i).top) + ",\n" +
                        "         " + Math.round(mTempRectList.get(i).right) + ",\n" +
                        "         " + Math.round(mTempRectList.get(i).bottom) + "\n" +
                        "        ],\n" +
                        "        \"isMaskLayout\": false\n";
                if (i == getImageNumber() - 1) {
                    childJsonStr += "      }\n";
                } else {
                    childJsonStr += "      },\n";
                }
            }
            String allJsonStr = "{\n" +
                    "  \"data\": {\n" +
                    "    \"puzzle_extras\": {\n" +
                    "      \"isImageBackground\": true,\n" +
                    "      \"isoverlap\": true,\n" +
                    "      \"imageName\": \"Transparent\",\n" +
                    "      \"scaleWH\": 0.6666667\n" +
                    "    },\n" +
                    "    \"rect\": [\n" +
                    childJsonStr +
                    "    ]\n" +
                    "  }\n" +
                    "}";
            // If parsing fails, the stack trace is printed and jsonObject is not assigned here.
            try {
                Log.i("MyData", " jsonStr " + allJsonStr);
                jsonObject = new JSONObject(allJsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the workflow on the current inputs. next is called only from onFinish, after complete
     * has swapped in the results. When the workflow's g() is false, resources are fetched first
     * through i and p starts only on download success. A failed download shows a dialog whose
     * retry calls this method again with the same activity and next.
     */
    public void loadAIGridPuzzle(CollageActivityX activity , Runnable next){
        activity.runInMainAndRepaint(()->{
            activity.findViewById(R.id.ll_ai_load).setVisibility(View.VISIBLE);
            alLoadLayout = activity.findViewById(R.id.ll_ai_load);
            aiLoadText = activity.findViewById(R.id.txt_ai_load);
            loading = activity.findViewById(R.id.iv_loading);
            progressBar = activity.findViewById(R.id.ai_progress_bar);

        });
        // Cache folder under a_2.h, created if missing; destroy deletes the files in it.
        dirCache = a_2.h + "/.cut/";

        File fileDirCache = new File(dirCache);

        if (!fileDirCache.exists()) {
            fileDirCache.mkdirs();
        }
        List<String> paths = new ArrayList<>();
        // Null materials and materials without a media part are skipped, so paths can be shorter
        // than inputMaterials.
        for(BaseMaterial material : inputMaterials){
            if(material == null || material.getMediaPart() == null){
                continue;
            }
            paths.add(material.getMediaPart().j().getPath());
        }
        c.l_2.d_2 stateCallback = new l_2.d_2() {
            @Override
            public void onStartRatiocination() {
                if(aiLoadText == null){
                    return;
                }
               aiLoadText.post(()->aiLoadText.setText(R.string.ai_picture_generating));
            }

            @Override
            public void onFinish() {
                if(alLoadLayout != null){
                    alLoadLayout.post(()->alLoadLayout.setVisibility(View.GONE));
                }
                complete(activity);
                next.run();
            }

            @Override
            public void onFailure() {
                activity.runInMainAndRepaint(()->{
                    if(activity.isShowActivity()){
                        showError();
                    }
                });
            }

            @Override
            public void onRunRatiocination(int max, int progress) {
                if(progressBar == null){
                    return;
                }
                // Turns progress into a percentage, e.g. progress 3 of max 12 gives 25.
                progressBar.post(()->progressBar.setProgress((int)(progress*1.0f/max*100)));
            }
        };
        // f_2.m(context) chooses between the e.b_2 and c.b_2 workflow classes; both get the same
        // callback and paths.
        if (f_2.m(context)) {
            workflow = new e.b_2(stateCallback,paths);
        } else {
            workflow = new c.b_2(stateCallback,paths);
        }

        // Hands the workflow the context, the cache folder and a three-argument function that
        // forwards to a_2.k.a.
        workflow.w(context)
                .x(dirCache)
                .o((x,y,z)->{
                    return a_2.k.a(x, y,z);
                });

        if (!workflow.g()) {
            workflow.i(context, new c.d_2.b_2() {
                @Override
                public void onStartDownload(c.d_2 downloader) {
                    if(aiLoadText == null){
                        return;
                    }
                    aiLoadText.post(()->aiLoadText.setText(R.string.ai_resource_downloading));
                }

                @Override
                public void downloadProgress(c.d_2 downloader, long progress) {
                    if(progressBar == null){
                        return;
                    }
                    // Download progress is set on the bar as given, without scaling.
                    progressBar.post(()->progressBar.setProgress((int)progress));
                }

                @Override
                public void onDownloading(c.d_2 downloader) {

                }

                @Override
                public void onSucceed(c.d_2 downloader) {
                    workflow.p();
                }

                @Override
                public void onFailure(c.d_2 downloader) {
                    Runnable toDown = ()->{
                        loadAIGridPuzzle(activity, next);
                    };
                    // When y6.h_2.a returns false the no-network dialog is shown, otherwise the
                    // no-download dialog; both get the retry runnable.
                    if(!y6.h_2.a(AIGridTemplateLoader.this.context)){
                        activity.runInMainAndRepaint(()->{
                            if(activity.isShowActivity()){
                                AIAlertDialog.showNoNetwork(activity,toDown);
                            }
                        });
                    }else{
                        activity.runInMainAndRepaint(()->{
                            if(activity.isShowActivity()){
                                showNoDown(toDown);
                            }
                        });

                    }
                }
            });
            // Returning here leaves the p call to onSucceed.
            return;
        }
        workflow.p();
    }

    /**
     * Replaces inputMaterials with one material per output path from r(), in the workflow's order,
     * dropping the previous inputs.
     */
    private void complete(CollageActivityX activity) {
        inputMaterials.clear();
        List<String> outMediaPaths = workflow.r();
        for (String path : outMediaPaths) {
            BaseMaterial element = activity.getMaterialFromPath(path);
            inputMaterials.add(element);
        }
    }

    @Override
    void destroy() {
       if(workflow != null){
           workflow.f();
       }
        if (dirCache != null) {
            deleteCache(dirCache);
        }
    }
    /**
     * Deletes only the entries directly inside the folder and leaves the folder itself. A null
     * listing, such as for a missing folder or a non-directory, is ignored.
     */
    private void deleteCache(String path) {
        File folder = new File(path);
        final File[] files = folder.listFiles();
        if (files == null) return;
        for (final File f : files) {
            if (f != null) {
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Hides the loading views before the error dialog; onFailure calls this only while the
     * activity is shown.
     */
    private void showError(){
        loading.setVisibility(View.GONE);
        alLoadLayout.setVisibility(View.GONE);
        AIAlertDialog.showError(context);
    }

    private void showNoDown(Runnable next){
        loading.setVisibility(View.GONE);
        alLoadLayout.setVisibility(View.GONE);
        AIAlertDialog.showNoDownload(context,next);
    }
}
