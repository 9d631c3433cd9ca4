package mobi.alriro.animtext.resources;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.lib.resource.WBRes;

/**
 * One animated-text preset of the list: its name, icon, lock (buy material) and the AnimText
 * class that plays it.
 */
public class AnimTextRes extends WBRes {

    private Class<? extends AnimText> animTextClass;

    public void setAnimTextClass(Class<? extends AnimText> animTextClass) {
        this.animTextClass = animTextClass;
    }

    /** A new AnimText of this preset (presets have a public no-argument constructor). */
    public AnimText createAnimText() throws ReflectiveOperationException {
        return animTextClass.getDeclaredConstructor().newInstance();
    }
}
