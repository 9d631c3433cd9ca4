package mobi.alriro.sysevent.visitors.feature;

import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.FeatureEventFlags;

/**
 * Collage feature usage visitor: the app's subclass marks the collage features (scrapbook, shape,
 * stroke, AI background removal) it finds on the layout, space and texture materials.
 */
public class CollageVisitor extends MaterialVisitor {

    public CollageVisitor(EventRecorder eventRecorder) {
        // As with the transition flag, these are found afresh by each visit of the project.
        FeatureEventFlags flags = eventRecorder.getFeatureEventFlags();
        flags.clearFlags(FeatureEventFlags.EventType.USED_COLLAGE_SCRAPBOOK);
        flags.clearFlags(FeatureEventFlags.EventType.USED_COLLAGE_SHAPE);
        flags.clearFlags(FeatureEventFlags.EventType.USED_COLLAGE_STROKE);
        flags.clearFlags(FeatureEventFlags.EventType.USED_COLLAGE_AI_REMOVE_BG);
    }
}
