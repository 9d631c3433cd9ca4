/*
 * Records one event for each text style that differs from its default on a visited text material,
 * so a single material can record several events. Each check compares against a fixed default:
 * white color, size 80, no border, no shadow alignment with a white shadow, a transparent
 * unrounded background, zero spacing, no typeface and the default animation.
 */
package mobi.alriro.sysevent.visitors.material;

import android.graphics.Color;

import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.sysevent.EventRecorder;


/**
 * 文字特效统计节点
 */
public class TextVisitor extends MaterialVisitor {
    /**
     * Sizes are compared with != against this value, so any size other than exactly 80 counts as
     * changed.
     */
    private static final int DEFAULT_TEXT_SIZE = 80;
    private final EventRecorder eventRecorder;

    public TextVisitor(EventRecorder eventRecorder) {
        this.eventRecorder = eventRecorder;
    }

    @Override
    public void onTextWrapper(app.material.TextMaterial textWrapper) {
        TextMaterial wrapper = (TextMaterial) textWrapper.getMainMaterial();
        // A null main material passes the cast and is caught here, which skips every check.
        if (wrapper == null) return;

        // 文字颜色
        if (wrapper.getTextColor() != Color.WHITE) {
            eventRecorder.recordEvent("文字#文字颜色");
        }

        // 字号
        if (wrapper.getTextSize() != DEFAULT_TEXT_SIZE) {
            eventRecorder.recordEvent("文字#文字大小");
        }

        // 边框
        if (wrapper.hasBorder()) {
            eventRecorder.recordEvent("文字#文字边框");
        }

        // 阴影
        if (wrapper.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE || wrapper.getShadowColor() != Color.WHITE) {
            eventRecorder.recordEvent("文字#文字阴影");
        }

        // 标签
        if (wrapper.getBgColor() != Color.TRANSPARENT || wrapper.getBgRound() != 0) {
            eventRecorder.recordEvent("文字#文字标签");
        }

        // 间距
        if (wrapper.getLineSpaceOffset() != 0 || wrapper.getTextSpaceOffset() != 0) {
            eventRecorder.recordEvent("文字#文字间距");
        }

        //设置字体
        if (wrapper.getTypeface() != null) {
            eventRecorder.recordEvent("文字#字体");
        }

        // 文字动画
        if(!(wrapper.getAnimText() instanceof DefaultAnimText)) {
            eventRecorder.recordEvent("文字#文字动画");
        }
    }
}
