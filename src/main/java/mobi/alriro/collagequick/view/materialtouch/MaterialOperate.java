/*
 * Operations a material can expose: horizontal flip, vertical flip, rotation.
 */
package mobi.alriro.collagequick.view.materialtouch;

public interface MaterialOperate {

    //左右翻转
    void flipHorizontal();

    //上下翻转
    void flipVertical();

    //旋转
    void rotation();
}
