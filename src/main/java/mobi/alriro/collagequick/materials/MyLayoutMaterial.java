/*
 * Layout material that holds a LayoutTemplate and saves only the template's type and duration into
 * MyLayoutMaterialMeo. onIniMaterial creates a fresh template. A restore also creates one when
 * none exists, then copies the type and duration back into it.
 */
package mobi.alriro.collagequick.materials;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.collagequick.materials.template.LayoutTemplate;
import mobi.alriro.collagequick.mementos.MyLayoutMaterialMeo;

/**
 * 画布布局模板素材实体
 */

public class MyLayoutMaterial extends LayoutMaterial {

    //画布布局模板
    private LayoutTemplate template;

    public LayoutTemplate getTemplate() {
        return template;
    }

    public void setTemplate(LayoutTemplate template) {
        this.template = template;
    }


    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new MyLayoutMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        super.onCreateMemento(memento);
        if (!(memento instanceof MyLayoutMaterialMeo)) {
            return;
        }
        // With no template, the type and duration are left unset in the memento.
        if (template != null) {
            ((MyLayoutMaterialMeo)memento).setType(template.getType());
            ((MyLayoutMaterialMeo)memento).setDuration(template.getDuration());
        }
    }

    @Override
    protected void onIniMaterial() {
        super.onIniMaterial();
        // Replaces any template already held.
        template = new LayoutTemplate();
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        if (!(memento instanceof MyLayoutMaterialMeo)) {
            return;
        }
        // Covers a null template, for example after setTemplate(null), so the restore can still
        // copy its values.
        if (template == null) {
            template = new LayoutTemplate();
        }
        template.setType(((MyLayoutMaterialMeo)memento).getType());
        template.setDuration(((MyLayoutMaterialMeo)memento).getDuration());
    }
}
