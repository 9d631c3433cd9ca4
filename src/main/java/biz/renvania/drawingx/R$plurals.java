/*
 * Holds one plurals id, 0x7f110002, for Resources.getQuantityString.
 */
package biz.renvania.drawingx;

public final class R$plurals {
        public static final int mtrl_badge_content_description = 0x7f110002;

        private R$plurals() {}
    }
