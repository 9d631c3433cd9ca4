package factory;

import o.TemplateBuilder;

/**
 * Runs a template builder's steps in their order: apply() builds the template onto the layout,
 * revert() removes what the builder put there.
 */
public class LayoutApplier {

    private TemplateBuilder builder;

    public LayoutApplier with(TemplateBuilder builder) {
        this.builder = builder;
        return this;
    }

    // Times first: the animations and the template length are set from them.
    public void apply() {
        builder.buildAboutTime();
        builder.buildAboutAnimate();
        builder.buildAboutEffect();
        builder.endBuild();
    }

    public void revert() {
        builder.removeBuild();
    }
}
