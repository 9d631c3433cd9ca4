/*
 * Handles the scratch bar's actions. Adding media is passed to the scratch loader with the
 * activity. A change in the out count recomputes the view ratio on disposeTack, then posts a
 * main-thread step. That step sets the player's touch-zoom limits from the loader's range and
 * redraws the scratch lines for the new out count. The UI step is posted only after the ratio
 * update, so it always reads the updated layout.
 */
package mobi.alriro.collagequick.activity;

import player.PlayMatrix;

import mobi.alriro.collagequick.widget.ScratchBarView;

class ScratchBarListener
        implements ScratchBarView.ScratchBarListener {
    final CollageActivityX collageActivity;

    ScratchBarListener(CollageActivityX activity) {
        this.collageActivity = activity;
    }

    @Override
    public void addMedia() {
        this.collageActivity.scratchLoader.addMedia(this.collageActivity);
    }

    @Override
    public void updateOutCount() {
        this.collageActivity.disposeTack.execute(
                () -> {
                    this.collageActivity.updateViewRatio(this.collageActivity.collageUse.scaleType);
                    this.collageActivity.handler.post(
                            () -> {
                                float[] touchScaleRange = this.collageActivity.scratchLoader.getTouchScaleRange(this.collageActivity.playView);
                                PlayMatrix playMatrix = this.collageActivity.playView.getPlayMatrix();
                                // Index 1 of the range is the maximum zoom and index 0 the
                                // minimum.
                                playMatrix.setMaxScale(touchScaleRange[1]);
                                playMatrix.setMinScale(touchScaleRange[0]);
                                this.collageActivity.playView.updateScratchLine(this.collageActivity.scratchLoader.getOutCount());
                            });
                });
    }
}
