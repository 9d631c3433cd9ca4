/*
 * Holds one plural resource identifier; it cannot be instantiated.
 */
package biz.renvania.component;

public final class R$plurals {
    public static final int mtrl_badge_content_description = 2131820546;

    private R$plurals() {
    }
}
