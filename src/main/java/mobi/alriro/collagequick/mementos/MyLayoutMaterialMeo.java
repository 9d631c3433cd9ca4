/*
 * Memento for a collage layout material that adds a template type and a duration to
 * LayoutMaterialMeo. instanceMaterialObject creates a MyLayoutMaterial.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.collage.LayoutMaterialMeo;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.template.LayoutTemplate;

public class MyLayoutMaterialMeo extends LayoutMaterialMeo {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setType is called, since no default template type is assigned.
     */
    private LayoutTemplate.TemplateType type;
    /**
     * Starts at 0; this class never computes or checks it.
     */
    private long duration;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new MyLayoutMaterial();
    }


    public LayoutTemplate.TemplateType getType() {
        return type;
    }

    public void setType(LayoutTemplate.TemplateType type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
