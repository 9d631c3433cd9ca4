/*
 * Holds a shape style: frame and mask paths, border settings, and a list of media rectangles built
 * from a JSON template. Each setter returns this, so calls can be chained. setTemplate reads every
 * entry of data.rect, scales its position so the longer side of rect_size maps to 2000, and adds
 * one MediaRect per entry. Optional keys under data are shared, so each rect gets the same values.
 */
package biz.renvania.ffplayerlibx.materials.decors.shapestyles;

import android.graphics.RectF;

import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleConfig {
    /**
     * Each setTemplate call appends to this list and never clears it, so repeated calls add to the
     * earlier rects.
     */
    public List<MediaRect> mediaRectList = new ArrayList<>();
    public MediaPath framePath;
    public MediaPath maskPath;

    public int borderWidth;
    public int borderRound;
    public int borderColor;
    public boolean isUseBorderColor;

    public StyleConfig setFramePath(MediaPath framePath) {
        this.framePath = framePath;
        return this;
    }

    public StyleConfig setMaskPath(MediaPath maskPath) {
        this.maskPath = maskPath;
        return this;
    }

    public StyleConfig setTemplate(JSONObject jsonObject) {
        buildLayouts(jsonObject);
        return this;
    }

    public StyleConfig setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public StyleConfig setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public StyleConfig setBorderRound(int borderRound) {
        this.borderRound = borderRound;
        return this;
    }

    /**
     * Only sets the flag to true; none of these methods resets it.
     */
    public StyleConfig useBorderColor() {
        isUseBorderColor = true;
        return this;
    }

    private void buildLayouts(JSONObject jsonObject) {
        // A null template leaves the rect list unchanged.
        if (jsonObject == null)
            return;
        try {
            //root
            JSONObject dataJSONObject = jsonObject.getJSONObject("data");
            JSONArray rectArrayJSONArray = dataJSONObject.getJSONArray("rect");
            for (int i = 0; i < rectArrayJSONArray.length(); i++) {
                JSONObject rectObject = rectArrayJSONArray.getJSONObject(i);
                JSONArray sizesArrayJSONArray = rectObject.getJSONArray("rect_size");
                // Any size entry that is absent stays 0.
                int[] size = new int[2];
                for (int j = 0; j < sizesArrayJSONArray.length(); j++) {
                    size[j] = sizesArrayJSONArray.getInt(j);
                }

                // For example, rect_size [1000, 500] gives scale 2000 / 1000 = 2.0, so position
                // [100, 50, 600, 300] becomes [200, 100, 1200, 600], with each product truncated
                // to int.
                float scale = 2000f / Math.max(size[0], size[1]);

                JSONArray positionArray = rectObject.getJSONArray("position");
                int[] position = new int[4];
                for (int k = 0; k < positionArray.length(); k++) {
                    position[k] = (int) (positionArray.getInt(k) * scale);
                }
                MediaRect mediaRect = new MediaRect();
                mediaRect.setLocation(new RectF(position[0], position[1], position[2], position[3]));

                //下面的都是可以不设置的
                if (!dataJSONObject.isNull("filter_res_name")){
                    mediaRect.filterResName = dataJSONObject.getString("filter_res_name");
                }
                // Checked after filter_res_name and writes the same field, so effect_frame_name
                // wins when both keys are present.
                if (!dataJSONObject.isNull("effect_frame_name")) {
                    mediaRect.filterResName = dataJSONObject.getString("effect_frame_name");
                }
                if (!dataJSONObject.isNull("blend_res_name")) {
                    mediaRect.blendResName = dataJSONObject.getString("blend_res_name");
                }
                if (!dataJSONObject.isNull("effect_filter_type")){
                    try {
                        GPUFilterType gpuFilterType = GPUFilterType.valueOf(dataJSONObject.getString("effect_filter_type"));
                        mediaRect.material = new FilterMaterial(gpuFilterType);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                mediaRectList.add(mediaRect);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
