/*
 * Static log-and-forward layer for user-action analytics in the collage, scrapbook and template
 * screens: each method writes an info log under the EventStorage tag and then calls the
 * EventMethods method of the same name. Boolean arguments become the strings "Yes" or "No" before
 * forwarding, while string arguments pass through unchanged. The save methods forward only "Yes",
 * so a false argument produces a log line and no event. The class keeps no state apart from the
 * tag, so calls may come in any order.
 */
package mobi.alriro.collagequick.event;

import android.util.Log;

public class EventStorage {

    /**
     * Log tag shared by every method; it is a non-final static, so any reassignment changes the
     * tag of all later log lines.
     */
    private static String TAG = "EventStorage";

    /**
     * collage选中图片
     * @param isDo 判定是否选中图片
     */
    public static void collageSelect(boolean isDo) {
        // Logs the raw boolean before conversion, so the log shows true or false while
        // EventMethods receives Yes or No.
        Log.i(TAG, "collage选中图片：" + isDo);
        // true maps to "Yes" and false to "No"; every other boolean method here follows the same
        // mapping except the save methods.
        if (isDo) {
            EventMethods.collageSelect("Yes");
        }else {
            EventMethods.collageSelect("No");
        }
    }

    /**
     * collage选中模板
     * @param content 模板名
     */
    public static void collageGrid(String content) {
        Log.i(TAG, "collage模板使用类型：" + content);
        // The template name goes through untouched; a null content prints as null in the log and
        // is still forwarded.
        EventMethods.collageGrid(content);
    }

    /**
     * collage导入图片数量
     * @param content 图片数量
     */
    public static void collageImportedPhoto(String content) {
        Log.i(TAG, "collage导入图片数量：" + content);
        // The count arrives already as a string, so any formatting of the number is up to the
        // caller.
        EventMethods.collageImportedPhoto(content);
    }

    /**
     * collage导入点击相机
     * @param isDo 判定是否点击相机拍摄
     */
    public static void collageImportedCamera(boolean isDo) {
        Log.i(TAG, "collage导入点击相机：" + isDo);
        if (isDo) {
            EventMethods.collageImportedCamera("Yes");

        }else {
            EventMethods.collageImportedCamera("No");
        }
    }

    /**
     * collage文字
     * @param isDo 判定是否有文字
     */
    public static void collageText(boolean isDo) {
        Log.i(TAG, "collage文字：" + isDo);
        if (isDo) {
            EventMethods.collageText("Yes");
        }else {
            EventMethods.collageText("No");
        }
    }

    /**
     * collage比例
     * @param content 比例类型
     */
    public static void collageScale(String content) {
        Log.i(TAG, "collage比例：" + content);
        // Passes the ratio label through unchanged; no check is made on its value.
        EventMethods.collageScale(content);
    }

    /**
     * collage边框
     * @param content 边框类型
     */
    public static void collageBorder(String content) {
        Log.i(TAG, "collage边框：" + content);
        EventMethods.collageBorder(content);
    }

    /**
     * collage背景
     * @param content 背景类型
     */
    public static void collageBackground(String content) {
        Log.i(TAG, "collage背景：" + content);
        EventMethods.collageBackground(content);
    }

    /**
     * collage滤镜
     * @param content 滤镜类型
     */
    public static void collageFilter(String content) {
        Log.i(TAG, "collage滤镜：" + content);
        EventMethods.collageFilter(content);
    }

    /**
     * collage阴影
     * @param isDo 判定是否能选择阴影
     */
    public static void collageShadow(boolean isDo) {
        Log.i(TAG, "collage阴影：" + isDo);
        if (isDo) {
            EventMethods.collageShadow("Yes");
        }else {
            EventMethods.collageShadow("No");
        }
    }

    /**
     * collage贴纸
     * @param content 贴纸数量
     */
    public static void collageStickers(String content) {
        Log.i(TAG, "collage贴纸：" + content);
        // The sticker count is forwarded as text, like the other count-style methods.
        EventMethods.collageStickers(content);
    }

    /**
     * collage调节
     * @param isDo 判定是否进行亮度调节
     */
    public static void collageAdjust(boolean isDo) {
        Log.i(TAG, "collage调节：" + isDo);
        // The adjust flag uses the standard mapping, so a false value is still sent as No rather
        // than dropped.
        if (isDo) {
            EventMethods.collageAdjust("Yes");

        }else {
            EventMethods.collageAdjust("No");

        }
    }

    /**
     * collage保存
     * @param isDo 判定是否保存项目
     */
    public static void collageSave(boolean isDo) {
        Log.i(TAG, "collage保存：" + isDo);
        // Only a true argument is reported; calling with false still logs the flag but sends
        // nothing, unlike the other boolean methods.
        if (isDo) {
            EventMethods.collageSave("Yes");
        }
    }

    /**
     * 推广
     * @param content 推广广告位名称
     */
    public static void gridMyMovie(String content) {
        Log.i(TAG, "推广：" + content);
        // Shares its log prefix with gridMagoVideo, so only the EventMethods target, not the log
        // line, tells the two promotion events apart.
        EventMethods.gridMyMovie(content);
    }

    /**
     * 推广
     * @param content 推广广告位名称
     */
    public static void gridMagoVideo(String content) {
        Log.i(TAG, "推广：" + content);
        EventMethods.gridMagoVideo(content);
    }

    /**
     * Scrapbook选中图片
     * @param isDo 判定是否选中图片
     */
    public static void scrapbookSelect(boolean isDo) {
        Log.i(TAG, "Scrapbook选中图片：" + isDo);
        // Scrapbook methods mirror the collage ones with their own EventMethods targets, using the
        // same Yes/No conversion.
        if (isDo) {
            EventMethods.scrapbookSelect("Yes");
        }else {
            EventMethods.scrapbookSelect("No");
        }
    }

    /**
     * Scrapbook导入图片数量
     * @param content 图片数量
     */
    public static void scrapbookImportedPhoto(String content) {
        Log.i(TAG, "Scrapbook导入图片数量：" + content);
        EventMethods.scrapbookImportedPhoto(content);
    }

    /**
     * Scrapbook导入点击相机
     * @param isDo 判定是否点击相机拍摄
     */
    public static void scrapbookImportedCamera(boolean isDo) {
        Log.i(TAG, "Scrapbook导入点击相机：" + isDo);
        if (isDo) {
            EventMethods.scrapbookImportedCamera("Yes");
        }else {
            EventMethods.scrapbookImportedCamera("No");
        }
    }

    /**
     * Scrapbook添加图片
     * @param isDo 判定是否继续添加图片
     */
    public static void scrapbookAdd(boolean isDo) {
        Log.i(TAG, "Scrapbook添加图片：" + isDo);
        if (isDo) {
            EventMethods.scrapbookAdd("Yes");
        }else {
            EventMethods.scrapbookAdd("No");
        }
    }

    /**
     * Scrapbook比例
     * @param content 比例类型
     */
    public static void scrapbookProportion(String content) {
        Log.i(TAG, "Scrapbook比例：" + content);
        // The proportion label is forwarded verbatim, as the scrapbook counterpart of
        // collageScale.
        EventMethods.scrapbookProportion(content);
    }

    /**
     * Scrapbook背景
     * @param content 背景类型
     */
    public static void scrapbookBackground(String content) {
        Log.i(TAG, "Scrapbook背景：" + content);
        EventMethods.scrapbookBackground(content);
    }

    /**
     * Scrapbook裁剪
     * @param isDo 判定是否进行裁剪
     */
    public static void scrapbookTailor(boolean isDo) {
        Log.i(TAG, "Scrapbook裁剪：" + isDo);
        // Cropping is reported in both states, so No events are sent for sessions without a crop.
        if (isDo) {
            EventMethods.scrapbookTailor("Yes");
        }else {
            EventMethods.scrapbookTailor("No");
        }
    }

    /**
     * Scrapbook边框
     * @param content 边框类型
     */
    public static void scrapbookBorder(String content) {
        Log.i(TAG, "Scrapbook边框：" + content);
        EventMethods.scrapbookBorder(content);
    }

    /**
     * Scrapbook文字
     * @param isDo 判定是否有文字
     */
    public static void scrapbookText(boolean isDo) {
        Log.i(TAG, "Scrapbook文字：" + isDo);
        if (isDo) {
            EventMethods.scrapbookText("Yes");
        }else {
            EventMethods.scrapbookText("No");
        }
    }

    /**
     * Scrapbook贴纸
     * @param content 贴纸数量
     */
    public static void scrapbookStickers(String content) {
        Log.i(TAG, "Scrapbook贴纸：" + content);
        EventMethods.scrapbookStickers(content);
    }

    /**
     * Scrapbook调节
     * @param isDo 判定是否进行亮度调节
     */
    public static void scrapbookAdjust(boolean isDo) {
        Log.i(TAG, "Scrapbook调节：" + isDo);
        if (isDo) {
            EventMethods.scrapbookAdjust("Yes");
        }else {
            EventMethods.scrapbookAdjust("No");
        }
    }

    /**
     * Scrapbook阴影
     * @param isDo 判定是否能选择阴影
     */
    public static void scrapbookShadow(boolean isDo) {
        Log.i(TAG, "Scrapbook阴影：" + isDo);
        if (isDo) {
            EventMethods.scrapbookShadow("Yes");
        }else {
            EventMethods.scrapbookShadow("No");
        }
    }

    /**
     * Scrapbook保存
     * @param isDo 判定是否保存项目
     */
    public static void scrapbookSave(boolean isDo) {
        Log.i(TAG, "Scrapbook保存：" + isDo);
        // As with collageSave, a false flag is only logged and no event is sent.
        if (isDo) {
            EventMethods.scrapbookSave("Yes");
        }
    }

    /**
     * Template选中图片
     * @param isDo 判定是否选中图片
     */
    public static void templateSelect(boolean isDo) {
        Log.i(TAG, "Template选中图片：" + isDo);
        // Template events follow the same pattern under their own EventMethods targets.
        if (isDo) {
            EventMethods.templateSelect("Yes");
        }else {
            EventMethods.templateSelect("No");
        }
    }

    /**
     * Template选中模板
     * @param content 模板名
     */
    public static void template(String content) {
        Log.i(TAG, "Template模板：" + content);
        // Unlike collageGrid this logs under a Template prefix, though both forward the chosen
        // template name unchanged.
        EventMethods.template(content);
    }

    /**
     * Template导入图片数量
     * @param content 图片数量
     */
    public static void templateImportedPhoto(String content) {
        Log.i(TAG, "Template导入图片数量：" + content);
        EventMethods.templateImportedPhoto(content);
    }

    /**
     * Template导入点击相机
     * @param isDo 判定是否点击相机拍摄
     */
    public static void templateImportedCamera(boolean isDo) {
        Log.i(TAG, "Template导入点击相机：" + isDo);
        if (isDo) {
            // Camera use is reported as Yes or No each time this is called.
            EventMethods.templateImportedCamera("Yes");
        }else {
            EventMethods.templateImportedCamera("No");
        }
    }

    /**
     * Template滤镜
     * @param content 滤镜类型
     */
    public static void templateFilter(String content) {
        Log.i(TAG, "Template滤镜：" + content);
        // The filter type string passes through as-is; nothing maps it to a group name here.
        EventMethods.templateFilter(content);
    }

    /**
     * Template贴纸
     * @param content 贴纸数量
     */
    public static void templateStickers(String content) {
        Log.i(TAG, "Template贴纸：" + content);
        EventMethods.templateStickers(content);
    }

    /**
     * Template文字
     * @param isDo 判定是否有文字
     */
    public static void templateText(boolean isDo) {
        Log.i(TAG, "Template文字：" + isDo);
        if (isDo) {
            EventMethods.templateText("Yes");
        }else {
            EventMethods.templateText("No");
        }
    }

    /**
     * Template保存
     * @param isDo 判定是否保存项目
     */
    public static void templateSave(boolean isDo) {
        Log.i(TAG, "Template保存：" + isDo);
        // Only true produces an event; false leaves just the log line.
        if (isDo) {
            EventMethods.templateSave("Yes");
        }
    }
}
