/*
 * Runs once as a callback to build the multi-collage selector. It creates a MultipleSelectView,
 * adds it under multiple_select_layout with a fade-in, connects its listener and the add-collage
 * button, and hides the undo/redo bar.
 */
package mobi.alriro.collagequick.activity;

import android.view.View;
import android.widget.RelativeLayout;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.widget.MultipleSelectView;

class MultipleSelectSetup implements CallBack {
    /**
     * Package-private, so the listeners created below can reach the activity through this setup.
     */
    final CollageActivityX activity;

    MultipleSelectSetup(CollageActivityX activity) {
        this.activity = activity;
    }


    @Override
    public void onCallBack() {
        // Each call builds and adds a new selector view and replaces the activity's reference to
        // it.
        activity.multipleSelectView = new MultipleSelectView(activity);
        RelativeLayout multipleSelectLayout = (RelativeLayout) activity.findViewById(R.id.multiple_select_layout);
        activity.setFadeShowAnimToView(multipleSelectLayout);
        multipleSelectLayout.addView(activity.multipleSelectView);
        activity.multipleSelectView.setListener(new MultipleSelectListenerImpl(MultipleSelectSetup.this));
        activity.multipleSelectView.findViewById(R.id.add_collage).setOnClickListener(new AddCollageClickListener(MultipleSelectSetup.this));
        activity.findViewById(R.id.btn_undo_redo_layout).setVisibility(View.GONE);
    }

}
