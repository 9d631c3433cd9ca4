package mobi.alriro.collagequick.scrap;

import mobi.alriro.lib.collage.create.LayoutBuilder;

/**
 * Base of the scratch builders: a template builder that, once the template is parsed, finishes
 * the layout material in terminate.
 */
public abstract class ScrapLayoutBuilder implements LayoutBuilder {

    /** Ends the build pass: drops what the pass left unused and resets for another. */
    public abstract void terminate();
}
