/*
 * Lets a panel receive a stroke scale ratio through setStrokeScale.
 */
package mobi.alriro.collagequick.view.materialtouch;

public interface PanelScaleStroke {
    void setStrokeScale(float strokeScaleRatio);
}
