/*
 * A PipMaterial variant that uses the wrapped material's Transform instead of a separate one and
 * keeps its alpha and blend mode in a TextWrapperMeo. On each play-time update it copies the
 * wrapper's alpha into the opacity of the content material when that material is the library's own
 * TextMaterial, so the stored alpha controls how the text is drawn. Visitors are routed to
 * onTextWrapper.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.TextWrapperMeo;

public class TextMaterial extends PipMaterial {



    public TextMaterial() {

    }


    @Override
    public Transform getTransform() {
        // Because of this delegation, the matrix copies in PipMaterial's onClone and memento code
        // read and write the wrapped material's transform.
        return wrappedMaterial.getTransform();
    }


    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new TextMaterial(wrappedMaterial.clone());
    }

    @Override
    public TextMaterial clone() {
        return (TextMaterial) super.clone();
    }

    @Override
    public TextMaterial splitByTime(long time) {
        return (TextMaterial) super.splitByTime(time);
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onTextWrapper(this);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);

        // A memento of another type leaves the alpha and the blend mode as the parent restore left
        // them.
        if(!(materialPartMeo instanceof  TextWrapperMeo)){
            return;
        }

        TextWrapperMeo pipWrapperMeo = (TextWrapperMeo) materialPartMeo;

        this.setAlpha(pipWrapperMeo.getAlpha());
        this.setBlendMode(pipWrapperMeo.getBlendMode());

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if(!(materialPartMeo instanceof  TextWrapperMeo)){
            return;
        }

        TextWrapperMeo pipWrapperMeo = (TextWrapperMeo) materialPartMeo;

        pipWrapperMeo.setAlpha(this.getAlpha());
        pipWrapperMeo.setBlendMode(this.getBlendMode());
    }



    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        super.onUpdatePlayTime(playTime);
        BaseMaterial contentMaterial = getContentMaterial();
        // The library class shares this simple name, so the fully qualified type is needed here.
        // Content of any other type ignores the wrapper alpha.
        if (contentMaterial instanceof biz.renvania.ffplayerlibx.materials.TextMaterial) {
            ((biz.renvania.ffplayerlibx.materials.TextMaterial) contentMaterial).setOpacity(getAlpha());
        }
    }


    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new TextWrapperMeo();
    }

    public TextMaterial(BaseMaterial material) {
        super(material);
    }
}
