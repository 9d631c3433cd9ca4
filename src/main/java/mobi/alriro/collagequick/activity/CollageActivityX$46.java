/*
 * Handles the stylize panel: going back removes the stylize view, and choosing a model runs on
 * disposeTack against the layout's first child only. A null model name restores that child; any
 * other name stylizes it. Nothing happens when the layout is empty.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.widget.StylizeView;

class CollageActivityX$46 implements StylizeView.StylizeListener {
    final CollageActivityX collage;

    CollageActivityX$46(CollageActivityX collageActivityX) {
        this.collage = collageActivityX;
    }

    @Override
    public void onBack() {
        collage.delStylizeView();
    }

    @Override
    public void onSelectModel(String str) {
        collage.disposeTack.submit(() -> {
            if (collage.layoutMaterial.getChildSize() > 0) {
                if (str == null) {
                    collage.stylizeLoader.restore(collage.layoutMaterial.getChild(0));
                } else {
                    collage.stylizeLoader.startStylize(collage.layoutMaterial.getChild(0), str);
                }
            }
        });
    }
}
