/*
 * Project-time memento for layout projects that adds a template duration to ProjectTimeMeo.
 * instanceProjectTime creates a LayoutProjectTime.
 */
package mobi.alriro.collagequick.mementos;

import mobi.alriro.collagequick.activity.LayoutProjectTime;
import mobi.alriro.collagequick.activity.ProjectTime;

public class LayoutProjectTimeMeo extends ProjectTimeMeo {
    /**
     * No default or unit conversion is applied here; the value is 0 until set.
     */
    private long templateDuration;

    @Override
    public ProjectTime instanceProjectTime() {
        return new LayoutProjectTime();
    }

    public long getTemplateDuration() {
        return templateDuration;
    }

    public void setTemplateDuration(long templateDuration) {
        this.templateDuration = templateDuration;
    }
}
