package o;

/**
 * Builds a layout animation template onto a collage layout in steps: the spaces' start times, their
 * animations, effects, then endBuild; removeBuild takes it all off again.
 */
public interface TemplateBuilder {

    void buildAboutTime();

    void buildAboutAnimate();

    void buildAboutEffect();

    void endBuild();

    void removeBuild();
}
