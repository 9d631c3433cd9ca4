package finder;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import decor.ChromaKeyDecor;
import decor.MaskDecor;
import decor.PlaySpeedDecor;
import decor.ShapeDecorMaterial;

/**
 * Finds the first decor of a given type (mask, play speed ...) around a material: the caller
 * lets the material accept this visitor, then reads the result. The visit ignores play time, so
 * decors are found whatever the time.
 */
public class TypeFinder extends MaterialVisitor {

    private final Class<?> type;
    private final BaseMaterial subject;
    private BaseMaterial result;

    public TypeFinder(Class<?> type, BaseMaterial subject) {
        this.type = type;
        this.subject = subject;
        setVisitTime(new PlayTime(-1));
    }

    /** The decor found by the visit; null when the material has none of the type. */
    public BaseMaterial getResult() {
        return result;
    }

    /** The result, visiting the subject first when no visit has found it yet. */
    public BaseMaterial find() {
        if (result == null && subject != null) {
            subject.acceptAction(this);
        }
        return result;
    }

    private void check(BaseMaterial material) {
        if (result == null && type.isInstance(material)) {
            result = material;
        }
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        check(maskDecor);
    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {
        check(playSpeedDecor);
    }

    @Override
    public void onShapeDecor(ShapeDecorMaterial shapeDecorMaterial) {
        check(shapeDecorMaterial);
    }

    @Override
    public void onChromaKeyDecor(ChromaKeyDecor chromaKeyDecor) {
        check(chromaKeyDecor);
    }
}
