/*
 * Wraps a material part as a picture-in-picture wrapper for text. Actors are sent to
 * onTextWrapper, and each play-time update copies the wrapper's alpha onto TextMaterial content.
 * The transform is taken from the wrapped content instead of the wrapper. Alpha and blend mode are
 * saved to and restored from a TextWrapperMeo on top of whatever the superclass stores.
 */
package biz.renvania.ffplayerlibx.materials.wrappers;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.TextWrapperMeo;


public class TextWrapper extends PIPWrapper {

    public TextWrapper() {

    }

    public TextWrapper(MaterialPart content) {
        super(content);
    }

    @Override
    protected void onAcceptAction(MaterialActor actor) {
        actor.onTextWrapper(this);
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp playTime) {
        // The superclass update runs first, then the alpha is copied. Only TextMaterial content
        // receives it; any other content is left untouched.
        super.onUpdatePlayTime(playTime);
        MaterialPart part = getContent();
        if (part instanceof TextMaterial) {
            ((TextMaterial) part).setAlpha(getAlpha());
        }
    }

    @Override
    public TransMatrix2d getTransform() {
        // The wrapper has no transform of its own here, so content must be non-null before this is
        // called.
        return content.getTransform();
    }

    @Override
    public TextWrapper splitByTime(long mSplitStartTime) {
        return (TextWrapper) super.splitByTime(mSplitStartTime);
    }

    @Override
    public TextWrapper clone() {
        return (TextWrapper) super.clone();
    }

    @Override
    protected MaterialPart instanceCloneMaterial() {
        // The copy wraps a clone of the content, so the original and the copy do not share one
        // content instance.
        return new TextWrapper(content.clone());
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new TextWrapperMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo meo) {
        super.onCreateMemento(meo);
        // For any other memento type the superclass state is still written, but alpha and blend
        // mode are skipped; restore below follows the same rule.
        if (!(meo instanceof TextWrapperMeo)) {
            return;
        }
        TextWrapperMeo wrapperMeo = (TextWrapperMeo) meo;
        wrapperMeo.setAlpha(getAlpha());
        wrapperMeo.setBlendMode(getBlendMode());
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo meo) {
        super.onRestoreFromMemento(meo);
        if (!(meo instanceof TextWrapperMeo)) {
            return;
        }
        TextWrapperMeo wrapperMeo = (TextWrapperMeo) meo;
        setAlpha(wrapperMeo.getAlpha());
        setBlendMode(wrapperMeo.getBlendMode());
    }

}
