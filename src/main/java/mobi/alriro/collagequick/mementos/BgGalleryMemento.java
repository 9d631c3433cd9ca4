/*
 * Background memento for a gallery picture that stores a uri string. When the background resource
 * is built, createBackgroundRes returns a new BgShaderColorImageRes.
 */
package mobi.alriro.collagequick.mementos;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;

/**
 * 背景图片备忘录
 */
public class BgGalleryMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as a plain string and not parsed or checked here; it stays null until setUri is called.
     */
    private String uri;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgShaderColorImageRes();
    }



    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
