/*
 * Records the font of each visited text material. The wrapper's main material is cast to the
 * player library's TextMaterial, and its typeface is looked up by position in InstaTextView's
 * typeface list to get a resource name from FontManager. Typefaces that are absent or not in the
 * list are recorded as "Default".
 */
package mobi.alriro.sysevent.visitors.material;

import android.graphics.Typeface;

import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.sysevent.EventRecorder;


/**
 * 文字字体统计访问者
 */
public class TextFontVisitor extends MaterialVisitor {
    private final EventRecorder eventRecorder;

    public TextFontVisitor(EventRecorder eventRecorder) {
        this.eventRecorder = eventRecorder;
    }

    private String getTextFontName(TextMaterial wrapper) {
        Typeface typeface = wrapper.getTypeface();

        if (typeface != null) {
            FontManager fontManager = FontManager.getInstance();
            // The same index is passed to FontManager.getRes, so that list and the font resources
            // must stay in the same order.
            int index = InstaTextView.getTfList().indexOf(typeface);
            if (index != -1) {
                return fontManager.getRes(index).getName();
            }
        }

        return "Default";
    }

    @Override
    public void onTextWrapper(app.material.TextMaterial textWrapper) {
        // The cast requires the main material to be the player library's TextMaterial; any other
        // type throws ClassCastException.
        TextMaterial wrapper = (TextMaterial) textWrapper.getMainMaterial();

        // 获取字体名称
        String fontName = getTextFontName(wrapper);

        // 记录
        eventRecorder.recordEvent("字体#" + fontName);
    }
}
