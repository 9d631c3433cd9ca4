/*
 * Holds one mipmap resource ID as a static compile-time constant.
 */
package mobi.alriro.lib.collage;

public final class R$mipmap {

    private R$mipmap() {
    }

    public static final int img_pull_btn_h = 2131755468;
}
