/*
 * Sends stylize choices to the activity's background executor, where the first child of the layout
 * is either stylized with the chosen model or restored. Back removes the stylize view.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.widget.StylizeView;

class StylizeListener implements StylizeView.StylizeListener {
    final CollageActivityX activity;

    StylizeListener(CollageActivityX activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectModel(String models) {
        activity.disposeTack.submit(() -> {
            if (activity.layoutMaterial.getChildSize() > 0) {
                // A null model means restore. An empty layout is skipped entirely.
                if (models == null) {
                    activity.stylizeLoader.restore(activity.layoutMaterial.getChild(0));
                } else {
                    activity.stylizeLoader.startStylize(activity.layoutMaterial.getChild(0), models);
                }
            }
        });

    }

    @Override
    public void onBack() {
        activity.delStylizeView();
    }
}
