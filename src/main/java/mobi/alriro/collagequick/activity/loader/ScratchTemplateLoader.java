/*
 * Applies the scratch template to a collage project in one of two modes chosen by isAddMedia. In
 * add-media mode, buildLayout builds a generated layout from MakerPuzzleRes, with one rectangle
 * per input material, and uses a ScratchAddScrapBuilder. Otherwise it uses the stored template
 * from ScrapPuzzleManage with a ScratchScrapBuilder. The flag starts true and iniTemplate clears
 * it after its first build, so later builds use the stored template unless setAddMedia(true) is
 * called. iniTemplate keeps the project in a field that buildLayout reads in add-media mode, and
 * outCount sets the canvas ratio and the project's scratch out count.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Context;
import android.content.Intent;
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

import mobi.alriro.lib.collage.PuzzleExtras;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.ActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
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

import mobi.alriro.lib.collage.create.LayoutFactory;

import org.json.JSONObject;

public class ScratchTemplateLoader extends LayoutTemplateLoader {
    private Context context;

    //刮刮镜
    private boolean isAddMedia;//刮刮镜编辑界面添加照片
    /**
     * Multiplied by the scale type's scale in getCanvasScale, and pushed to the project by
     * iniTemplate and setOutCount.
     */
    private int outCount = 3;

    public ScratchTemplateLoader(Context context) {
        this.context = context;
        isAddMedia = true;
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getTemplateCount(MyProjectX project) {
        return ScrapPuzzleManage.getSingletManager(context).getPuzzleRess(project.getImageNumber()).size();
    }

    private MyProjectX projectX;

    @Override
    public void iniTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial,
                            int templateNumber, Handler handler, Runnable callback) {
        if (projectX == null) {
            return;
        }
        // Stored before buildLayout, which reads this field's aspect ratio in add-media mode; a
        // buildLayout call before iniTemplate or setProjectX would find it null.
        this.projectX = projectX;
        projectX.setScratchOutCount(outCount);

        //画布比例
        float canvasRatio = getCanvasScale();
        projectX.setTemplateNumber(templateNumber);

        projectX.setTouchMode(MyProjectX.TouchMode.SCRAP);
        // A project with zero images is raised to one before the layout is built for that count.
        if (projectX.getImageNumber() == 0) {
            projectX.setImageNumber(1);
        }
        // Set before buildLayout because add-media mode copies the aspect ratio into the generated
        // template's scaleWH.
        projectX.setAspectRatio(canvasRatio);
        buildLayout(layoutMaterial, projectX.getImageNumber(), templateNumber);

        projectX.getProjectTime().updateProjectTime();


        BgImageManager bgManager = BgImageManager.getInstance(CollageQuickApplication.context);
        if (!projectX.isSetBg()) {
            projectX.setBackground(bgManager.getRes(1), handler);
        }

        //保存当前使用的滤镜
        boolean hasFreeEle = false;
        // A MySpaceMaterial keeps its own filter and effect types; any other child gets the
        // project's selected ones.
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial material = layoutMaterial.getChild(i);
            GPUFilterType filterType = projectX.getFilterSelectedType();
            GPUFilterType effectType = projectX.getEffectSelectedType();
            if (material instanceof MySpaceMaterial) {
                filterType = ((MySpaceMaterial) material).getFilterType();
                effectType = ((MySpaceMaterial) material).getEffectType();
                if ((((MySpaceMaterial) material).getSpaceStyle() != null) && ((MySpaceMaterial) material).getSpaceStyle().isFreedomLocation()) {
                    hasFreeEle = true;
                }
            }
            setSpaceFilter(material, filterType);
            setSpaceEffect(material, effectType);
        }
        // With no freely placed space, borders are reset to color 0, no texture and width 100.
        if (!hasFreeEle) {
            projectX.setSpaceBorderColor(0);
            projectX.setSpaceBorderTexture(null);
            projectX.setSpaceBorderWidth(100f);

        }
        projectX.setLayoutTemplate(layoutMaterial.getTemplate().getType());
        // Later builds use the stored template and the ScratchScrapBuilder unless
        // setAddMedia(true) is called.
        isAddMedia = false;
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
        if (callback != null) {

            callback.run();
        }
    }

    public void addMedia(ActivityX activity) {
        // The picker is not opened once 20 inputs are present; a toast is shown instead.
        int maxNumber = 20;
        if (inputMaterials.size() >= maxNumber) {
            Toast.makeText(activity, activity.getResources().getString(R.string.max_select_number), Toast.LENGTH_LONG).show();
            return;
        }

        // counts[0] is the photo count and counts[1] the video count of the current inputs. The picker
        // receives them as already selected.
        int[] counts = getMediaSize();
        Intent intent = new Intent(activity, MediaManageActivity.class);
        intent.putExtra("start_activity_key", 100);
        intent.putExtra("gallery_type_key", MediaManageActivity.TEMPLE_ADD_PHOTO);
        intent.putExtra("gallery_select_photo_number_key", counts[0]);
        intent.putExtra("gallery_select_video_number_key", counts[1]);
        intent.putExtra("max_select_pic_key", maxNumber);
        // Request code 100 matches the start_activity_key extra, so the caller's result handling
        // must expect 100.
        activity.startActivityForResult(intent, 100);

    }

    /**
     * Inputs that are null or have no media part or path are skipped. Videos are counted in slot 1
     * and every other media type in slot 0, so two photos and one video give {2, 1}.
     */
    private int[] getMediaSize() {
        int[] counts = {0, 0};
        for (BaseMaterial material : inputMaterials) {
            if (material == null || material.getMediaPart() == null || material.getMediaPart().getMediaPath() == null) {
                continue;
            }

            if (material.getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                counts[1] += 1;

            } else {
                counts[0] += 1;
            }
        }
        return counts;
    }


    /**
     * Generates the layout JSON in memory from one rectangle and a width-to-height ratio, instead
     * of reading a template.
     */
    private class MakerPuzzleRes extends PuzzleRes {

        RectF rectF;

        float scaleWH = 1;

        public MakerPuzzleRes setScaleWH(float scaleWH) {
            this.scaleWH = scaleWH;
            return this;
        }

        public MakerPuzzleRes setRectF(RectF rectF) {
            this.rectF = rectF;
            return this;
        }

        public MakerPuzzleRes() {
            super();
        }

        /**
         * Each of the image-number entries uses a copy of the same rectangle with rounded edges,
         * named rect_i. The last entry has no trailing comma, and zero images give an empty rect
         * array. With two images and (0, 300, 400, 700), both entries get position [0, 300, 400,
         * 700]. If parsing fails, the stack trace is printed and jsonObject is not reassigned.
         */
        @Override
        public void loadDataFromFile() {
            Matrix mtx = new Matrix();
            mtx.postScale(1, 1);
            String jsonStr = "";
            List<RectF> list = new ArrayList<>();
            int maxNum = getImageNumber();
            for (int i = 0; i < maxNum; i++) {
                list.add(new RectF(rectF));
            }
            for (int i = 0; i < maxNum; i++) {
                jsonStr += "{\n        \"name\": \" rect_" + i + " \",\n        \"position\": [\n         " + Math.round(list.get(i).left) + ",\n         " + Math.round(list.get(i).top) + ",\n" +
                        "         " + Math.round(list.get(i).right) + ",\n         " + Math.round(list.get(i).bottom) + "\n        ],\n        \"isMaskLayout\": false\n";
                if (i == getImageNumber() - 1) {
                    jsonStr += "      }\n";
                } else {
                    jsonStr += "      },\n";
                }
            }
            jsonStr = "{\n" +
                    "  \"data\": {\n" +
                    "    \"puzzle_extras\": {\n" +
                    "      \"isImageBackground\": true,\n" +
                    "      \"isoverlap\": true,\n" +
                    "      \"imageName\": \"Transparent\",\n" +
                    "      \"scaleWH\": " + scaleWH + "\n" +
                    "    },\n" +
                    "    \"rect\": [\n" + jsonStr + "    ]\n" +
                    "  }\n" +
                    "}";
            try {
                Log.i("MyData", " jsonStr " + jsonStr);
                jsonObject = new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, Handler handler) {
        projectX.setLaceBorder(LaceBorderManager.getSingletManager().getRes(0), this.collageUse.scaleType);
    }

    @Override
    public void buildLayout(LayoutMaterial layoutMaterial, int imageCount, int templateNumber) {
        LayoutFactory layoutFactory = new LayoutFactory();
        ScrapPuzzleManage puzzleManage = ScrapPuzzleManage.getSingletManager(context);
        //资源
        List<?> puzzleRess = puzzleManage.getPuzzleRess(imageCount);
        // The list lookup runs in both modes, so templateNumber must be a valid index even when
        // add-media mode then replaces the result.
        PuzzleRes puzzleRes = (PuzzleRes) puzzleRess.get(templateNumber);

        ScrapLayoutBuilder builder;
        if (isAddMedia) {
            MakerPuzzleRes makerPuzzleRes = new MakerPuzzleRes();
            puzzleRes = makerPuzzleRes;
            makerPuzzleRes.setScaleWH(projectX.getAspectRatio());
            makerPuzzleRes.setRectF(new RectF(0, 300, 400, 700));//刮照片时的范围

            // In add-media mode the generated layout gets one space per input material, not
            // imageCount spaces.
            puzzleRes.setImageNumber(inputMaterials.size());
            puzzleRes.setContext(context);
            puzzleRes.setName("scratch");
            puzzleRes.loadDataFromFile();

            builder = new ScratchAddScrapBuilder(layoutMaterial, inputMaterials);

        } else {
            //刮动区域
            builder = new ScratchScrapBuilder(layoutMaterial, inputMaterials);
        }

        // Both builder types are built the same way: the JSON is parsed, then terminate is called.
        layoutFactory.buildLayouts(puzzleRes.getJsonObject(), builder);
        builder.terminate();
        PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
        puzzleExtras.setName(puzzleRes.getName());

        // The layout's transform goes back to identity, and each MySpaceMaterial loses its
        // original style and clip shape name.
        layoutMaterial.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(i);
            if (baseMaterial instanceof MySpaceMaterial) {
                ((MySpaceMaterial) baseMaterial).setOriSpaceStyle(null);
                ((MySpaceMaterial) baseMaterial).setClipShapeName(null);

            }
        }
    }

    /**
     * 刮刮镜使用；获取画布比例
     * @return 默认为1f;
     */
    public float getCanvasScale() {
        // The result simplifies to outCount times the scale type's scale, since the 2000 cancels
        // out. With outCount 3 and scale 1 the ratio is 3; without collageUse it is 1.
        if (collageUse == null) {
            return 1;
        }
        //画布比例
        float max = 2000f;
        float realSize = max / collageUse.scaleType.scale;
        float canvasRatio = outCount * max / realSize;
        return canvasRatio;
    }

    /**
     * 获取刮刮镜时的手势范围
     *
     * @return 最小值和最大值
     */
    public float[] getTouchScaleRange(View mImageView) {
        // The visible width is the smaller of the view's height and the screen width. The canvas
        // width is the screen width divided by the canvas ratio, and the range runs from their
        // ratio to three times that. With a 1080 screen, a 900 view and ratio 3: 900 / 360 gives
        // 2.5 to 7.5.
        float sw = DensityUtils.getScreenWidth(context);
        float dw = Math.min(mImageView.getHeight(), sw);
        float cw = sw / getCanvasScale();
        float min = dw / cw;
        float max = 3 * dw / cw;
        return new float[]{min, max};
    }

    public int getOutCount() {
        return outCount;
    }

    /**
     * Pushed to the project at once if one is known; the canvas ratio only changes on the next
     * getCanvasScale call, such as in iniTemplate.
     */
    public void setOutCount(int outCount) {
        this.outCount = outCount;
        if (projectX != null) {
            projectX.setScratchOutCount(outCount);
        }
    }

    public void setProjectX(MyProjectX projectX) {
        this.projectX = projectX;
    }

    public void setAddMedia(boolean addMedia) {
        isAddMedia = addMedia;
    }

    @Override
    public void destroy(boolean releaseAll) {

    }
}
