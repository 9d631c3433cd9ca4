/*
 * Callback that receives a PlayerView together with the View it was attached to.
 */
package player.listener;

import android.view.View;

public interface ViewAttachListener {
    void onViewAttached(PlayerView player, View view);
}
