/*
 * View-side contract of a player, adding to ViewLifecycle: binding to a parent and a weakly held
 * surface with an isVideo flag, exposing its View, and controlling visibility and background.
 */
package player.listener;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

import lifecycle.ViewLifecycle;

public interface PlayerView extends ViewLifecycle {
    void bind(Object parent, WeakReference surface, boolean isVideo);

    View getView();

    void hide();

    void show();

    void setVisible(boolean visible);

    void setBackground(Drawable background);

}
