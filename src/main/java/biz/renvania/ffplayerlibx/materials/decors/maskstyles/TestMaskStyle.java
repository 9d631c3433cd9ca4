/*
 * A mask style whose hooks all do nothing: it draws nothing, ignores radius and play time, and
 * gives null for both its memento and its clone.
 */
package biz.renvania.ffplayerlibx.materials.decors.maskstyles;

import android.graphics.Canvas;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;

public class TestMaskStyle extends BaseMaskStyle{

    /**
     * The only constructor; it needs a MaskDecor, which is passed on to BaseMaskStyle.
     */
    public TestMaskStyle(MaskDecor maskDecor) {
        super(maskDecor);
    }

    @Override
    protected void onSetMaskRadius(float radius) {

    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp playTimestamp) {

    }

    @Override
    protected void reDrawMaskBitmap(Canvas canvas) {

    }

    @Override
    protected BaseMaskStyleMeo instanceCreateMemento() {
        return null;
    }

    @Override
    public BaseMaskStyle clone() {
        return null;
    }
}
