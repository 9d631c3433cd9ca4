/*
 * Turns a collage template given as JSON into calls on a LayoutBuilder, in a fixed order:
 * puzzle-wide settings, public and private lines, image cells from the required "rect" array,
 * stickers, background images, horizontal, vertical and tilt controls, then horizontal and
 * vertical bindings. Every entry point funnels into the three-argument buildLayouts. That method
 * derives a target width and height from the template and a ScaleConfig, and maps each four-value
 * position through scalePosition or translationToPosition before building a Rect. The sticker
 * origin path and magazine name are instance fields set only by the four-argument overloads and
 * kept for later calls; while the origin is non-empty they rewrite asset paths. A JSONException
 * stops parsing where it occurs, and the builder keeps whatever it already received.
 */
package mobi.alriro.lib.collage.create;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.utils.ScaleConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the two path fields, so one instance can parse many templates, but those
 * fields carry over from one call to the next.
 */
public class LayoutFactory {
    /**
     * Prefix put in front of rewritten asset paths. It is set only by the four-argument
     * buildLayouts, so a later call through a shorter overload still uses the value from the last
     * four-argument call. Null or empty turns rewriting off.
     */
    private String stickerOriginPath;
    /**
     * Folder name inserted after "magzines/" when a path is rewritten; it is only read while
     * stickerOriginPath is non-empty.
     */
    private String magzineName;

    /**
     * Parses with SCALE_BY_ORIGINAL, so scale stays 1.0 and scalePosition leaves coordinates in
     * template units; the path fields keep whatever an earlier four-argument call stored.
     */
    public void buildLayouts(JSONObject json, LayoutBuilder builder) {
        buildLayouts(json, builder, ScaleConfig.SCALE_BY_ORIGINAL);
    }

    /**
     * Stores both path values on the instance before parsing, so every rewrite in this parse uses
     * them, and so do later calls that don't set them.
     */
    public void buildLayouts(JSONObject json, LayoutBuilder builder, String stickerOriginPath,
                             String magzineName) {
        this.stickerOriginPath = stickerOriginPath;
        this.magzineName = magzineName;
        buildLayouts(json, builder, ScaleConfig.SCALE_BY_ORIGINAL);
    }

    /** The names the editors, pickers and template loaders read a template under. */
    public void parse(JSONObject json, LayoutBuilder builder) {
        buildLayouts(json, builder);
    }

    /**
     * The only parse overload that passes a caller-chosen ScaleConfig through; the others parse at
     * original scale.
     */
    public void parse(JSONObject json, LayoutBuilder builder, ScaleConfig scaleType) {
        buildLayouts(json, builder, scaleType);
    }

    public void parse(JSONObject json, LayoutBuilder builder, String stickerOriginPath, String magzineName) {
        buildLayouts(json, builder, stickerOriginPath, magzineName);
    }

    /**
     * Behaves exactly like the four-argument parse and loadPuzzle: all three store the paths and
     * then parse at original scale.
     */
    public void parseFromPath(JSONObject json, LayoutBuilder builder, String stickerOriginPath, String magzineName) {
        buildLayouts(json, builder, stickerOriginPath, magzineName);
    }

    public void loadPuzzle(JSONObject json, LayoutBuilder builder, String stickerOriginPath, String magzineName) {
        buildLayouts(json, builder, stickerOriginPath, magzineName);
    }

    /**
     * Alias of the two-argument buildLayouts, so it reuses any path fields left by an earlier
     * call.
     */
    public void build(JSONObject json, LayoutBuilder builder) {
        buildLayouts(json, builder);
    }

    /**
     * A null json returns without touching the builder. A missing "data" object throws at once, so
     * nothing is built.
     */
    public void buildLayouts(JSONObject json, LayoutBuilder builder, ScaleConfig scaleType) {
        // Later decides whether cells, stickers, backgrounds and controls go through scalePosition
        // (true) or translationToPosition (false). Public and private lines ignore it and always
        // use scalePosition.
        boolean isNeedScale = false;
        if (json == null) {
            return;
        }
        try {
            final JSONObject jsonObject = json.getJSONObject("data");

            // The target canvas defaults to the 1000-unit square that template coordinates are
            // written in.
            int maxWidth = 1000;
            int maxHeight = 1000;
            float scale = 1.0f;
            // This tWidth is read from the data object, not from puzzle_extras, and it is used
            // only when both keys are present; the canvas then stays square at tWidth by tWidth.
            if (!jsonObject.isNull("puzzle_extras") && !jsonObject.isNull("tWidth")) {
                maxWidth = jsonObject.getInt("tWidth");
                maxHeight = maxWidth;
            } else {
                maxWidth = 1000;
                maxHeight = 1000;
            }

            // For any other ScaleConfig, scale acts as width over height: below 1 the width
            // shrinks, otherwise the height does, so the longer side is kept. Example: the 1000
            // square with scale 0.75 gives 750 by 1000, and with scale 1.5 gives 1000 by
            // round(666.67) = 667.
            if (scaleType != ScaleConfig.SCALE_BY_ORIGINAL) {
                scale = scaleType.scale;
                if (1 > scale) {
                    maxWidth = Math.round(maxWidth * scale);
                } else {
                    // maxWidth still equals maxHeight at this point, so dividing it gives the same
                    // result as dividing the height; a scale of exactly 1 leaves the square
                    // unchanged.
                    maxHeight = Math.round(maxWidth / scale);
                }
            }

            // Logs at error level on every parse, whatever the outcome.
            Log.e("positionData", "maxWidth=" + maxWidth + "----maxheight=" + maxHeight + "-----scaleType=" + scaleType);

            PuzzleExtras puzzleExtras;
            // Without puzzle_extras the template gets defaults: padding on, no shadow, scaleWH
            // equal to scale, and translated rather than scaled coordinates are never used because
            // isNeedScale becomes true.
            if (jsonObject.isNull("puzzle_extras")) {
                puzzleExtras = new PuzzleExtras();
                puzzleExtras.setIsSetPadding(true).setShadowSelected(false).setScaleWH(scale);
                isNeedScale = true;
            } else {
                JSONObject puzzleExtrasObject = jsonObject.getJSONObject("puzzle_extras");
                boolean blur_background = false;
                if (!puzzleExtrasObject.isNull("blur_background"))
                    blur_background = puzzleExtrasObject.getBoolean("blur_background");

                int blur_image_number = 0;
                if (!puzzleExtrasObject.isNull("blur_image_number"))
                    blur_image_number = puzzleExtrasObject.getInt("blur_image_number");

                boolean is_circular = false;
                if (!puzzleExtrasObject.isNull("circular"))
                    is_circular = puzzleExtrasObject.getBoolean("circular");

                boolean isShapeRoundRect = false;
                int roundRectRadius = 0;
                // shapeRadius is read whenever shapeRoundRect is present, so it must be there too.
                // If it is absent, getInt throws and the catch at the end abandons the parse
                // before any line or cell is built.
                if (!puzzleExtrasObject.isNull("shapeRoundRect")) {
                    roundRectRadius = puzzleExtrasObject.getInt("shapeRadius");
                    isShapeRoundRect = puzzleExtrasObject.getBoolean("shapeRoundRect");
                }

                boolean isImageBackground = false;
                if (!puzzleExtrasObject.isNull("isImageBackground"))
                    isImageBackground = puzzleExtrasObject.getBoolean("isImageBackground");

                String imgBgName = "";
                // With magazine "m1" and origin "root/", the name "magzines/x.png" becomes
                // "root/magzines/m1/x.png". replace substitutes every occurrence of "magzines/",
                // and without an origin the name is kept as given.
                if (!puzzleExtrasObject.isNull("imageName")) {
                    imgBgName = puzzleExtrasObject.getString("imageName");
                    if (!TextUtils.isEmpty(stickerOriginPath)) {
                        StringBuffer sb = new StringBuffer("magzines/");
                        sb.append(magzineName).append("/");
                        String new_imgBgName = imgBgName.replace("magzines/", sb);
                        StringBuffer newPath = new StringBuffer(stickerOriginPath);
                        newPath.append(new_imgBgName);
                        imgBgName = newPath.toString();
                    }
                }

                boolean shadowselected = false;
                if (!puzzleExtrasObject.isNull("shadowSelected"))
                    shadowselected = puzzleExtrasObject.getBoolean("shadowSelected");

                // An absent isNeedScale defaults to true, which matches the branch for templates
                // with no extras.
                if (!puzzleExtrasObject.isNull("isNeedScale")) {
                    isNeedScale = puzzleExtrasObject.getBoolean("isNeedScale");
                } else {
                    isNeedScale = true;
                }

                Log.e("isNeedScale", "" + isNeedScale);

                boolean isMaskImage = false;
                if (!puzzleExtrasObject.isNull("isMaskImage"))
                    isMaskImage = puzzleExtrasObject.getBoolean("isMaskImage");

                String maskImagePath = "";
                // A mask path is read only when isMaskImage is true, and it gets the same magazine
                // rewrite as the background image.
                if (isMaskImage && !puzzleExtrasObject.isNull("maskImagePath")) {
                    maskImagePath = puzzleExtrasObject.getString("maskImagePath");
                    if (!TextUtils.isEmpty(stickerOriginPath)) {
                        StringBuffer sb = new StringBuffer("magzines/");
                        sb.append(magzineName).append("/");
                        String new_maskImagePath = maskImagePath.replace("magzines/", sb);
                        StringBuffer newPath = new StringBuffer(stickerOriginPath);
                        newPath.append(new_maskImagePath);
                        maskImagePath = newPath.toString();
                    }
                }

                boolean isHaveIcon = false;
                if (!puzzleExtrasObject.isNull("haveIcon"))
                    isHaveIcon = puzzleExtrasObject.getBoolean("haveIcon");

                String iconImagePath = "";
                // The icon path is taken as given, with no origin or magazine rewrite, unlike the
                // background and mask paths.
                if (isHaveIcon && !puzzleExtrasObject.isNull("iconPath"))
                    iconImagePath = puzzleExtrasObject.getString("iconPath");

                boolean isoverlap = false;
                if (!puzzleExtrasObject.isNull("isoverlap"))
                    isoverlap = puzzleExtrasObject.getBoolean("isoverlap");

                float scaleWH = 1f;
                // With SCALE_BY_ORIGINAL the template's own scaleWH (default 1) is kept; any other
                // ScaleConfig overrides it with the config's scale.
                if (scaleType == ScaleConfig.SCALE_BY_ORIGINAL) {
                    if (!puzzleExtrasObject.isNull("scaleWH"))
                        scaleWH = (float) puzzleExtrasObject.getDouble("scaleWH");
                } else {
                    scaleWH = scale;
                }

                //白色细线，默认true
                boolean isSetPadding = true;
                if (!puzzleExtrasObject.isNull("isSetPadding"))
                    isSetPadding = puzzleExtrasObject.getBoolean("isSetPadding");

                // This tWidth comes from inside puzzle_extras and only feeds PuzzleExtras; the
                // canvas size above uses the data-level tWidth.
                int tWidth = 0;
                if (!puzzleExtrasObject.isNull("tWidth"))
                    tWidth = puzzleExtrasObject.getInt("tWidth");

                puzzleExtras = new PuzzleExtras();
                puzzleExtras.setBlurBackground(blur_background)
                        .setBlurImageNumber(blur_image_number)
                        .setCircular(is_circular)
                        .setIsImageBackground(isImageBackground)
                        .setIsMaskImage(isMaskImage)
                        .setShadowSelected(shadowselected)
                        .setIsoverlap(isoverlap)
                        .setScaleWH(scaleWH)
                        .setHaveIcon(isHaveIcon)
                        .setIconImagePath(iconImagePath)
                        .setIsSetPadding(isSetPadding)
                        .settWidth(tWidth)
                        .setShapeRadius(roundRectRadius)
                        .setShapeRoundRect(isShapeRoundRect);

                // The background name and mask path are attached only when their flags are on, so
                // a name read under a false flag is dropped.
                if (isImageBackground) puzzleExtras.setImageBgName(imgBgName);
                if (isMaskImage) puzzleExtras.setMaskImagePath(maskImagePath);
                puzzleExtras.setNeedScale(isNeedScale);
            }
            // The extras reach the builder before any line, cell or control, so they are already
            // set while the rest is built.
            puzzleExtras.setScaleType(scaleType);
            builder.setPuzzleExtras(puzzleExtras);


            //公共线
            if (!jsonObject.isNull("public_lines")) {
                // Each entry needs "name" and "position". Position values fill left, top, right
                // and bottom in that order, and missing values stay 0. More than four values
                // overflow the array with an exception that the JSONException catch does not
                // handle.
                JSONArray publicLinesArray = jsonObject.getJSONArray("public_lines");
                for (int i = 0; i < publicLinesArray.length(); i++) {
                    JSONObject lineJson = publicLinesArray.getJSONObject(i);
                    String name = lineJson.getString("name");
                    JSONArray absPosition = lineJson.getJSONArray("position");
                    int[] positionData = new int[4];
                    for (int j = 0; j < absPosition.length(); j++) {
                        positionData[j] = absPosition.getInt(j);
                    }

                    // Lines always go to scalePosition regardless of isNeedScale, so under
                    // SCALE_BY_ORIGINAL they stay in raw template units.
                    scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    Rect position = new Rect(positionData[0], positionData[1], positionData[2],
                            positionData[3]);

                    boolean borderFromY = false;
                    if (!lineJson.isNull("border_from_y"))
                        borderFromY = lineJson.getBoolean("border_from_y");

                    // -1 marks an absent border limit. The value is read as an integer and widened
                    // to float, so fractional limits are not kept.
                    float borderMin = -1f;
                    if (!lineJson.isNull("border_min"))
                        borderMin = lineJson.getInt("border_min");

                    float borderMax = -1f;
                    if (!lineJson.isNull("border_max"))
                        borderMax = lineJson.getInt("border_max");

                    builder.buildPublicLine(name, position, borderFromY, borderMin, borderMax);
                }
            }

            //私有线
            if (!jsonObject.isNull("private_lines")) {
                // Private lines carry only a name and a rectangle, scaled the same way as public
                // lines.
                JSONArray privateLinesArray = jsonObject.getJSONArray("private_lines");
                for (int i = 0; i < privateLinesArray.length(); i++) {
                    JSONObject lineJson = privateLinesArray.getJSONObject(i);
                    String name = lineJson.getString("name");
                    JSONArray absPosition = lineJson.getJSONArray("position");
                    int[] positionData = new int[4];
                    for (int j = 0; j < absPosition.length(); j++) {
                        positionData[j] = absPosition.getInt(j);
                    }
                    scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    Rect position = new Rect(positionData[0], positionData[1], positionData[2],
                            positionData[3]);
                    builder.buildPrivateLine(name, position);
                }
            }

            //Layout
            JSONArray layouts = jsonObject.getJSONArray("rect");
            // The rect array fetched above is required: getJSONArray throws when it is missing.
            // Extras and lines already passed to the builder remain, but stickers, backgrounds,
            // controls and bindings are skipped.
            for (int i = 0; i < layouts.length(); i++) {
                JSONObject each_layout = layouts.getJSONObject(i);
                String name = each_layout.getString("name");
                JSONArray absPosition = each_layout.getJSONArray("position");
                int[] positionData = new int[4];
                for (int j = 0; j < absPosition.length(); j++) {
                    positionData[j] = absPosition.getInt(j);
                }

                // Example at scale 0.75 (750 by 1000): [100, 200, 500, 600] becomes [75, 200, 375,
                // 600] through scalePosition. Through translationToPosition it becomes [75, 275,
                // 375, 575], because the layout stays square at 750 and is pushed down by 125.
                if (isNeedScale) {
                    Log.e("LayoutFactory", "before --- positionData[0]=" + positionData[0] + "----------positionData[1]=" + positionData[1] + "----------positionData[2]=" + positionData[2] + "----------positionData[3]=" + positionData[3]);
                    scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    Log.e("LayoutFactory", "after --- positionData[0]=" + positionData[0] + "----------positionData[1]=" + positionData[1] + "----------positionData[2]=" + positionData[2] + "----------positionData[3]=" + positionData[3]);
                } else {
                    translationToPosition(positionData, maxWidth, maxHeight, scale);
                }
                Rect position = new Rect(positionData[0], positionData[1], positionData[2],
                        positionData[3]);
                boolean isFlipHorizontal = false;
                if (!each_layout.isNull("flip_horizontal")) {
                    isFlipHorizontal = each_layout.getBoolean("flip_horizontal");
                }
                boolean isFlipVertical = false;
                if (!each_layout.isNull("flip_vertical")) {
                    isFlipVertical = each_layout.getBoolean("flip_vertical");
                }
                // -1 stands for a cell with no "image" index in the template.
                int orderNum = -1;
                if (!each_layout.isNull("image")) {
                    orderNum = each_layout.getInt("image");
                }

                boolean isCircular = false;
                if (!each_layout.isNull("circular")) {
                    isCircular = each_layout.getBoolean("circular");
                }
                int clipRadius = 0;
                boolean isClipRoundRect = false;
                // As at the puzzle level, a cell that has shapeRoundRect must also have
                // shapeRadius, or the parse stops here.
                if (!each_layout.isNull("shapeRoundRect")) {
                    isClipRoundRect = each_layout.getBoolean("shapeRoundRect");
                    clipRadius = each_layout.getInt("shapeRadius");
                }

                boolean isMaskLayout = false;
                if (!each_layout.isNull("isMaskLayout")) {
                    isMaskLayout = each_layout.getBoolean("isMaskLayout");
                }
                boolean pathMaskFlag = false;
                if (!each_layout.isNull("PathMaskFlag")) {
                    pathMaskFlag = each_layout.getBoolean("PathMaskFlag");
                }

                String pathMaskType = null;
                if (!each_layout.isNull("PathMaskType")) {
                    pathMaskType = each_layout.getString("PathMaskType");
                }

                String pathMaskData = null;
                if (!each_layout.isNull("PathMaskData")) {
                    pathMaskData = each_layout.getString("PathMaskData");
                }

                ImageExtras imageExtras = new ImageExtras();
                // The mask flag is recorded only when maskImagePath is present as well; a flagged
                // cell without a path keeps the ImageExtras defaults.
                if (isMaskLayout && !each_layout.isNull("maskImagePath")) {
                    String maskImagePath = each_layout.getString("maskImagePath");

                    Log.e("loadMaskPath", "line=308  maskPath=" + maskImagePath);
                    if (!TextUtils.isEmpty(stickerOriginPath)) {
                        StringBuffer sb = new StringBuffer("magzines/");
                        sb.append(magzineName).append("/");
                        String new_maskImagePath = maskImagePath.replace("magzines/", sb);
                        StringBuffer newPath = new StringBuffer(stickerOriginPath);
                        newPath.append(new_maskImagePath);
                        maskImagePath = newPath.toString();
                    }

                    imageExtras.setIsMaskLayout(isMaskLayout).setMaskPath(maskImagePath);
                }

                // The path mask type and data may still be null here; they are passed on only when
                // PathMaskFlag is true.
                if (pathMaskFlag) {
                    imageExtras.setPathMaskFlag(pathMaskFlag).setPathMaskType(pathMaskType)
                            .setPathMaskData(pathMaskData);
                }

                //线的位置变化
                String line_order = null;
                if (!each_layout.isNull("line_order")) {
                    line_order = each_layout.getString("line_order");
                }
                // change_line and padding_orientation are handed over as raw JSON arrays for
                // ImageExtras to interpret.
                if (!each_layout.isNull("change_line")) {

                    imageExtras.setChangeLinesJSON(each_layout.getJSONArray("change_line"));
                }
                if (line_order != null) {

                    imageExtras.setLineOrder(line_order);
                }
                //适应方向
                if (!each_layout.isNull("padding_orientation")) {

                    imageExtras.setPaddingOrientationJSON(each_layout.getJSONArray(
                            "padding_orientation"));
                }

                // Flip, image order and shape settings are applied after any mask and line data,
                // on the same ImageExtras object.
                imageExtras.setFlipHorizontal(isFlipHorizontal)
                        .setFlipVertical(isFlipVertical)
                        .setImageOrder(orderNum)
                        .setShapeRadius(clipRadius)
                        .setCircular(isCircular)
                        .setShapeRoundRect(isClipRoundRect);

                builder.buildLayout(name, position, imageExtras);
            }

            //Stickers,图片Layout
            if (!jsonObject.isNull("stickers")) {
                // Sticker positions follow the same isNeedScale choice as cells, and sticker_path
                // gets the magazine rewrite when an origin path is set.
                JSONArray stickersArray = jsonObject.getJSONArray("stickers");
                for (int i = 0; i < stickersArray.length(); i++) {
                    JSONObject stickerJson = stickersArray.getJSONObject(i);
                    String name = stickerJson.getString("name");
                    JSONArray absPosition = stickerJson.getJSONArray("position");
                    int[] positionData = new int[4];
                    for (int j = 0; j < absPosition.length(); j++) {
                        positionData[j] = absPosition.getInt(j);
                    }
                    if (isNeedScale) {
                        scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    } else {
                        translationToPosition(positionData, maxWidth, maxHeight, scale);
                    }

                    Rect position = new Rect(positionData[0], positionData[1], positionData[2],
                            positionData[3]);
                    String stickerPath = stickerJson.getString("sticker_path");
                    if (!TextUtils.isEmpty(stickerOriginPath)) {
                        StringBuffer sb = new StringBuffer("magzines/");
                        sb.append(magzineName).append("/");
                        String new_stickerPath = stickerPath.replace("magzines/", sb);
                        StringBuffer newPath = new StringBuffer(stickerOriginPath);
                        newPath.append(new_stickerPath);
                        stickerPath = newPath.toString();
                    }
                    builder.buildStickerImageLayout(name, position, stickerPath);
                }
            }

            //背景图片
            if (!jsonObject.isNull("bgImage")) {
                // A background image is tied to a cell through layoutName, and its sticker_path is
                // passed on without any rewrite.
                JSONArray bgImageArray = jsonObject.getJSONArray("bgImage");
                for (int i = 0; i < bgImageArray.length(); i++) {
                    JSONObject bgImageJson = bgImageArray.getJSONObject(i);
                    String name = bgImageJson.getString("name");
                    String layoutName = bgImageJson.getString("layoutName");
                    JSONArray absPosition = bgImageJson.getJSONArray("position");
                    int[] positionData = new int[4];
                    for (int j = 0; j < absPosition.length(); j++) {
                        positionData[j] = absPosition.getInt(j);
                    }
                    if (isNeedScale) {
                        scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    } else {
                        translationToPosition(positionData, maxWidth, maxHeight, scale);
                    }

                    Rect position = new Rect(positionData[0], positionData[1], positionData[2],
                            positionData[3]);
                    String stickerPath = bgImageJson.getString("sticker_path");
                    builder.buildBgImageLayout(name, position, stickerPath, layoutName);
                }
            }

            //横向控制线
            if (!jsonObject.isNull("horizontal_control")) {
                // Horizontal, vertical and tilt controls share one shape, a name plus a four-value
                // position, and each position is transformed the same way as a cell's.
                JSONArray horizontalControlArray = jsonObject.getJSONArray("horizontal_control");
                for (int i = 0; i < horizontalControlArray.length(); i++) {
                    JSONObject horizontalControlJson = horizontalControlArray.getJSONObject(i);
                    String position_name = horizontalControlJson.getString("name");
                    JSONArray position = horizontalControlJson.getJSONArray("position");
                    int[] positionData = new int[4];
                    for (int j = 0; j < position.length(); j++) {
                        positionData[j] = position.getInt(j);
                    }
                    if (isNeedScale) {
                        scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    } else {
                        translationToPosition(positionData, maxWidth, maxHeight, scale);
                    }

                    Rect controllerPosition = new Rect(positionData[0], positionData[1],
                            positionData[2], positionData[3]);
                    builder.buildHorizontalControl(position_name, controllerPosition);
                }
            }

            //垂直控制线
            if (!jsonObject.isNull("vertical_control")) {
                JSONArray verticalControlArray = jsonObject.getJSONArray("vertical_control");
                for (int i = 0; i < verticalControlArray.length(); i++) {
                    JSONObject verticalControlJson = verticalControlArray.getJSONObject(i);
                    String position_name = verticalControlJson.getString("name");
                    JSONArray position = verticalControlJson.getJSONArray("position");
                    int[] positionData = new int[4];
                    for (int j = 0; j < position.length(); j++) {
                        positionData[j] = position.getInt(j);
                    }
                    if (isNeedScale) {
                        scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    } else {
                        translationToPosition(positionData, maxWidth, maxHeight, scale);
                    }
                    Rect controllerPosition = new Rect(positionData[0], positionData[1],
                            positionData[2], positionData[3]);
                    builder.buildVerticalControl(position_name, controllerPosition);
                }

            }
            if (!jsonObject.isNull("tilt_control")) {
                JSONArray tiltControlArray = jsonObject.getJSONArray("tilt_control");
                for (int i = 0; i < tiltControlArray.length(); i++) {
                    JSONObject tiltControlJson = tiltControlArray.getJSONObject(i);
                    String position_name = tiltControlJson.getString("name");
                    JSONArray position = tiltControlJson.getJSONArray("position");
                    int[] positionData = new int[4];
                    for (int j = 0; j < position.length(); j++) {
                        positionData[j] = position.getInt(j);
                    }
                    if (isNeedScale) {
                        scalePosition(positionData, maxWidth, maxHeight, scaleType);
                    } else {
                        translationToPosition(positionData, maxWidth, maxHeight, scale);
                    }
                    Rect controllerPosition = new Rect(positionData[0], positionData[1],
                            positionData[2], positionData[3]);
                    // Tilt controls also need line_name; getString throws if it is missing and the
                    // parse stops.
                    builder.buildTiltControl(position_name, controllerPosition, tiltControlJson
                            .getString("line_name"));
                }

            }

            if (!jsonObject.isNull("horizontal_binding")) {
                // Bindings name a line and the cells on each side of it. They carry no
                // coordinates, so no scaling applies.
                JSONArray horizontalBindingArray = jsonObject.getJSONArray("horizontal_binding");
                for (int i = 0; i < horizontalBindingArray.length(); i++) {
                    JSONObject horizontalBindingJson = horizontalBindingArray.getJSONObject(i);

                    String line_name = horizontalBindingJson.getString("name");
                    List<String> top = new ArrayList<>();
                    JSONArray topArray = horizontalBindingJson.getJSONArray("top_rect");
                    for (int j = 0; j < topArray.length(); j++) {
                        top.add(topArray.getString(j));
                    }
                    List<String> bottom = new ArrayList<>();
                    JSONArray bottomArray = horizontalBindingJson.getJSONArray("bottom_rect");
                    for (int j = 0; j < bottomArray.length(); j++) {
                        bottom.add(bottomArray.getString(j));
                    }
                    builder.buildHorizontalBinding(line_name, top, bottom);
                }
            }
            if (!jsonObject.isNull("vertical_binding")) {
                JSONArray verticalBindingArray = jsonObject.getJSONArray("vertical_binding");
                for (int i = 0; i < verticalBindingArray.length(); i++) {
                    JSONObject verticalBindingJson = verticalBindingArray.getJSONObject(i);

                    String line_name = verticalBindingJson.getString("name");
                    List<String> left = new ArrayList<>();
                    JSONArray leftArray = verticalBindingJson.getJSONArray("left_rect");
                    for (int j = 0; j < leftArray.length(); j++) {
                        left.add(leftArray.getString(j));
                    }
                    List<String> right = new ArrayList<>();
                    JSONArray rightArray = verticalBindingJson.getJSONArray("right_rect");
                    for (int j = 0; j < rightArray.length(); j++) {
                        right.add(rightArray.getString(j));
                    }
                    builder.buildVerticalBinding(line_name, left, right);
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught here. The stack trace is printed and the method returns
            // normally, so a partial parse looks the same to the caller as a full one.
            e.printStackTrace();
        }
    }

    /**
     * Maps left, top, right and bottom from the 1000-unit template space onto maxWidth by
     * maxHeight, truncating toward zero. Example at 750 by 1000: an x of 333 becomes (int) 249.75
     * = 249. For SCALE_BY_ORIGINAL it returns at once, so a data-level tWidth has no effect on
     * anything scaled in that mode.
     */
    private void scalePosition(int[] positionData, float maxWidth, float maxHeight, ScaleConfig
            scaleType) {
        if (scaleType == ScaleConfig.SCALE_BY_ORIGINAL) return;
        positionData[0] = (int) (positionData[0] / 1000f * maxWidth);
        positionData[1] = (int) (positionData[1] / 1000f * maxHeight);
        positionData[2] = (int) (positionData[2] / 1000f * maxWidth);
        positionData[3] = (int) (positionData[3] / 1000f * maxHeight);
    }

    /**
     * Scales by the shorter side so the layout stays square, then offsets it into the middle of
     * the longer side. Unlike scalePosition it also runs for SCALE_BY_ORIGINAL: there scale is 1,
     * the sides are equal and both offsets are 0, so coordinates scale by maxWidth / 1000.
     * Example: with tWidth 800, a value of 500 becomes 400.
     */
    public void translationToPosition(int[] positionData, float maxWidth, float maxHeight, float
            scale) {
        float shortSide = Math.min(maxWidth, maxHeight);

        // Centers the square 1000-unit layout inside the longer side
        int xOffset;
        int yOffset;
        // A scale below 1 means the width was shrunk, so the canvas is tall and the padding is
        // vertical; otherwise it is horizontal. Example at 1000 by 667: xOffset is 333 / 2 = 166
        // by integer division.
        if (scale < 1.0f) {
            yOffset = Math.round(maxHeight - maxWidth) / 2;
            xOffset = 0;
        } else {
            xOffset = Math.round(maxWidth - maxHeight) / 2;
            yOffset = 0;
        }
        positionData[0] = (int) (positionData[0] / 1000f * shortSide) + xOffset;
        positionData[1] = (int) (positionData[1] / 1000f * shortSide) + yOffset;
        positionData[2] = (int) (positionData[2] / 1000f * shortSide) + xOffset;
        positionData[3] = (int) (positionData[3] / 1000f * shortSide) + yOffset;
    }
}
