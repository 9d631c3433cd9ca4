/*
 * Lets a panel take a PanelPostMovedListener that it notifies through onMoved.
 */
package mobi.alriro.collagequick.view.materialtouch;

public interface SetPanelPostMoved {
    void setPanelMoveListener(PanelPostMovedListener postMovedListener);
}
