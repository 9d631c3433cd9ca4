/*
 * Builds free-form "scratch" collage layouts for a project and opens the media picker that
 * supplies them. iniTemplate stores the project and sets its aspect ratio from getCanvasScale. It
 * then calls buildLayout, which parses a template JSON through a c_2 analyser into a scrap builder
 * that fills the layout material with inputMaterials. While isAddMedia is true (after construction
 * or setAddMedia(true)), buildLayout swaps the stored template for one generated by
 * MakerPuzzleRes. iniTemplate clears that flag at its end, and since the generated path reads the
 * projectX field, iniTemplate must run before buildLayout.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import i6.c_2;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.LaceBorderManager;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.resource.ScrapPuzzleManage;
import mobi.alriro.collagequick.scrap.ScrapLayoutBuilder;
import mobi.alriro.collagequick.scrap.ScratchAddScrapBuilder;
import mobi.alriro.collagequick.scrap.ScratchScrapBuilder;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

import org.json.JSONObject;

public class ScratchTemplateLoader extends LayoutTemplateLoader{
    private Context context;
    /**
     * Multiplier used by getCanvasScale; with the default 3, the canvas scale is three times the
     * collage scale type value.
     */
    private int outCount = 3;
    private MyProjectX projectX;
    /**
     * When true, the next buildLayout generates a template with one slot per input material
     * instead of using a stored one.
     */
    private boolean isAddMedia;
    public ScratchTemplateLoader(Context context) {
        this.context = context;
        isAddMedia = true;
    }


    private int[] getMediaSize(){
        // Index 0 counts photos and index 1 counts videos.
        int[] s = new int[]{0,0};
        for (BaseMaterial inputMaterial : inputMaterials) {
            // Materials with no media part or no path are left out of both counts.
            if (inputMaterial == null || inputMaterial.getMediaPart() == null || inputMaterial.getMediaPart().j() == null) {
                continue;
            }
            MediaPath.MediaType type = inputMaterial.getMediaPart().j().getMediaType();
            // Any type other than VIDEO is counted as a photo.
            if (type == MediaPath.MediaType.VIDEO) {
                s[1]++;
            } else {
                s[0]++;
            }
        }
        return s;
    }
    /**
     * 添加媒体
     */
    public void addMedia(ActivityX oriActivity){
        // The same cap of 20 is passed as max_select_pic_key, so the picker is not opened once the
        // limit is reached.
        if (inputMaterials.size() >= 20) {
            Toast.makeText(oriActivity, oriActivity.getResources().getString(R.string.max_select_number), Toast.LENGTH_LONG).show();
            return;
        }
        // The current counts go to the picker so it can take already selected media into account.
        int[] ss = getMediaSize();
        Intent intent = new Intent(oriActivity, MediaManageActivity.class);
        intent.putExtra("start_activity_key", 100);
        intent.putExtra("gallery_type_key", 100);
        intent.putExtra("gallery_select_photo_number_key",ss[0]);
        intent.putExtra("gallery_select_video_number_key",ss[1]);
        intent.putExtra("max_select_pic_key", 20);
        oriActivity.startActivityForResult(intent, 100);
    }

    @Override
    void destroy() {

    }

    /**
     * 获取拼图的缩放比例
     */
    public float getCanvasScale(){
        // Without a collage scale type the scale defaults to 1.
        if(collageUse == null)
            return 1f;
        float r = 1000f;
        float r2 = collageUse.scaleType.a;
        r = r * 2 / r2;
        // The two divisions reduce to outCount times the scale type value. With a = 1.5 and
        // outCount 3, r becomes 2000 / 1.5 ≈ 1333.3, then 6000 / 1333.3 = 4.5. A value of 0 makes
        // the first division infinite and the result 0.
        r = outCount * 2000f / r;
        return r;
    }

    public int getOutCount() {
        return outCount;
    }

    public void setAddMedia(boolean addMedia) {
        isAddMedia = addMedia;
    }

    @Override
    int getTemplateCount(MyProjectX projectX) {
        // Counts the stored templates for the project's current image number.
        return ScrapPuzzleManage.getSingletManager(context).getPuzzleRess(projectX.getImageNumber()).size();
    }

    public void setOutCount(int outCount) {
        this.outCount = outCount;
    }

    @Override
    void buildLayout(LayoutMaterial layoutMaterial, int imgCount, int templateR) {
        ScrapLayoutBuilder builder;
        c_2 analyser = new c_2();
        // The stored template is looked up even when the generated one replaces it, so templateR
        // must be a valid index in the list for imgCount on both paths.
        PuzzleRes puzzleRes = (PuzzleRes) ScrapPuzzleManage.getSingletManager(context).getPuzzleRess(imgCount).get(templateR);
        if(isAddMedia) {
            MakerPuzzleRes mmk = new MakerPuzzleRes();
            // iniTemplate sets the canvas scale as the aspect ratio first, so the generated
            // template gets the canvas's ratio.
            mmk.setScaleWH(projectX.getAspectRatio());
            // Every generated slot gets this same rectangle, so all media start stacked at one
            // spot.
            mmk.setRectF(new RectF(0,300,400,700));
            // The slot count follows the input materials, not imgCount.
            mmk.setImageNumber(inputMaterials.size());
            mmk.setContext(context);
            mmk.setName("scratch");
            mmk.loadDataFromFile();
            puzzleRes = mmk;
            builder = new ScratchAddScrapBuilder(layoutMaterial,inputMaterials);
        }else{
            builder = new ScratchScrapBuilder(layoutMaterial,inputMaterials);
        }
        JSONObject obj = puzzleRes.getJsonObject();
        // The analyser walks the template JSON and drives the builder; terminate is called only
        // after the whole template has been fed in and before the layout's children are read
        // below.
        analyser.a(obj,builder);
        builder.terminate();
        layoutMaterial.getPuzzleExtras().setTemplateName(puzzleRes.getName());
        layoutMaterial.getTransform().o(0).s(0, 0).q(1, 1);
        // The stored space style and clip shape are cleared on every space, so scratch slots keep
        // no template shape.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial mediaMaterial = layoutMaterial.getChild(i);
            if (mediaMaterial instanceof MySpaceMaterial) {
                MySpaceMaterial spaceMaterial = (MySpaceMaterial) mediaMaterial;
                spaceMaterial.setOriSpaceStyle(null);
                spaceMaterial.setClipShapeName(null);
            }
        }
    }

    @Override
    void iniTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, int templateR, Handler listenerHandler, Runnable handlerRun) {
        // A null project leaves both the loader and the layout untouched.
        if (projectX == null) {
            return;
        }
        this.projectX = projectX;
        float canvasScale = getCanvasScale();
        //设置记录的布局模板
        projectX.setTemplateNumber(templateR);
        projectX.setTouchMode(MyProjectX.TouchMode.SCRAP);
        // An image number of 0 is raised to 1 so the template lookup works with at least one slot.
        if (projectX.getImageNumber() == 0) {
            projectX.setImageNumber(1);
        }
        // The aspect ratio must be set before buildLayout, which reads it for the generated
        // template.
        projectX.setAspectRatio(canvasScale);
        buildLayout(layoutMaterial, projectX.getImageNumber(), templateR);
        projectX.getProjectTime().updateProjectTime();
        BgImageManager temp = BgImageManager.getInstance(CollageQuickApplication.context);
        // A background is applied only when the shared flag shows none has been set yet, using
        // background resource 1.
        if (! MyProjectX.isSetBg) {
            projectX.setBackground(temp.getRes(1), listenerHandler);
        }
        //影响图片总体，比如说滤镜，透明度，形状都在此处
        boolean is_freedom_style = false;
        // Each child starts from the project-wide filter and effect; a MySpaceMaterial replaces
        // them with its own before both are applied.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial mediaMaterial = layoutMaterial.getChild(i);
            GPUFilterType filterRes = projectX.getFilterSelectedType();
            GPUFilterType effectRes = projectX.getEffectSelectedType();
            if (mediaMaterial instanceof MySpaceMaterial) {
                MySpaceMaterial spaceMaterial = (MySpaceMaterial) mediaMaterial;
                filterRes = spaceMaterial.getFilterType();
                effectRes = spaceMaterial.getEffectType();
                if (spaceMaterial.getSpaceStyle() != null && spaceMaterial.getSpaceStyle().isFreedomLocation()) {
                    is_freedom_style = true;
                }


            }
            setSpaceFilter(mediaMaterial, filterRes);
            setSpaceEffect(mediaMaterial, effectRes);

        }
        // Border color, texture and width are reset only when no space uses a freedom-location
        // style.
        if (! is_freedom_style) {
            //设置空格形状边框
            projectX.setSpaceBorderColor(Color.TRANSPARENT);
            projectX.setSpaceBorderTexture(null);
            projectX.setSpaceBorderWidth(100f);
        }
        projectX.setLayoutTemplate(layoutMaterial.getTemplate().getType());
        // Clearing the flag makes template generation one-shot: later builds use stored templates
        // until setAddMedia(true) is called.
        isAddMedia = false;
        projectX.notifyProjectEvent(ProjectX.a_2.MATERIAL_CHANGE);
    }

    @Override
    void clearTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, Handler listenerHandler) {
        // Reads collageUse's scale type directly, so collageUse must be set; lace border resource
        // 0 is applied.
        projectX.setLaceBorder(LaceBorderManager.getSingletManager().getRes(0), collageUse.scaleType);
    }
    /**
     * Returns a minimum and a maximum touch scale, with the maximum always three times the
     * minimum.
     */
    public float[] getTouchScaleRange(View v){
        float r = y6.g.g(context);
        float r1 = Math.min(v.getHeight(),r);
        r = r / getCanvasScale();
        // With 1000 from y6.g.g, a view 800 high and a canvas scale of 3, r1 is 800, r becomes
        // 333.3, and the range is 2.4 to 7.2.
        return new float[]{(r1 / r), 3 * r1 / r};
    }


    /**
     * Template built in memory instead of from a file. Every slot uses the same rectangle, and the
     * puzzle extras carry scaleWH, which buildLayout sets to the canvas aspect ratio.
     */
    private class MakerPuzzleRes extends PuzzleRes{
        float scaleWH = 1;
        RectF rectF;
        public MakerPuzzleRes setRectF(RectF rectF) {
            this.rectF = rectF;
            return this;
        }

        public MakerPuzzleRes setScaleWH(float scaleWH) {
            this.scaleWH = scaleWH;
            return this;
        }

        @Override
        public void loadDataFromFile() {
            Matrix matrix = new Matrix();
            matrix.postScale(1f,1f);
            List<RectF> rectFList = new ArrayList<>();
            for (int i = 0; i < getImageNumber(); i++) {
                // Each slot gets its own copy of the rectangle.
                rectFList.add(new RectF(rectF));
            }

            String content = "";
            for (int i = 0; i < getImageNumber(); i++) {
                content += "{\n" +
                        "        \"name\": \" rect_"+i+" \",\n" +
                        "        \"position\": [\n" +
                        "         "+Math.round(rectFList.get(i).left)+",\n" +
                        "         "+Math.round(rectFList.get(i).top)+",\n" +
                        "         "+Math.round(rectFList.get(i).right)+",\n" +
                        "         "+Math.round(rectFList.get(i).bottom)+"\n" +
                        "        ],\n" +
                        "        \"isMaskLayout\": false\n";
                // Only the last rect object omits the trailing comma, which keeps the array valid
                // JSON; with an image number of 0 the array is empty.
                if(i == getImageNumber()  - 1){
                    content += "      }\n";
                }else{
                    content += "      },\n";
                }
            }

            // The extras mark the layout as overlapping, which matches the identical slot
            // positions, and set a transparent image background.
            String json = "{\n" +
                    "  \"data\": {\n" +
                    "    \"puzzle_extras\": {\n" +
                    "      \"isImageBackground\": true,\n" +
                    "      \"isoverlap\": true,\n" +
                    "      \"imageName\": \"Transparent\",\n" +
                    "      \"scaleWH\": "+scaleWH+"\n" +
                    "    },\n" +
                    "    \"rect\": [\n" +
                    content +
                    "    ]\n" +
                    "  }\n" +
                    "}";

            try {
                Log.i("MyData"," jsonStr " + json);
                // On a parse failure the stack trace is printed and jsonObject keeps whatever
                // value it held before.
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
