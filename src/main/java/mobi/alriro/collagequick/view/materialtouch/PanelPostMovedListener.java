/*
 * Single no-argument callback, onMoved, registered via SetPanelPostMoved.setPanelMoveListener.
 */
package mobi.alriro.collagequick.view.materialtouch;

public interface PanelPostMovedListener {
    void onMoved();
}
