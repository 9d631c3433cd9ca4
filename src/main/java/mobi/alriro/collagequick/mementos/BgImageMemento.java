/*
 * Background memento for a picture background that records a BgResType and a display name.
 * createBackgroundRes returns a new BgShaderColorImageRes whatever bgType holds, so the type is
 * only data for callers to read.
 */
package mobi.alriro.collagequick.mementos;

import mobi.alriro.collagequick.resource.BgResType;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;

/**
 * 背景图片备忘录
 * Background picture memo
 */
public class BgImageMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1L;
    /**
     * New instances start as IMAGE, so an object that never receives setBgType still reports an
     * image background.
     */
    private BgResType bgType = BgResType.IMAGE;
    /**
     * Null until setShowName is called; createBackgroundRes does not read it.
     */
    private String showName;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgShaderColorImageRes();
    }

    public BgResType getBgType() {
        return bgType;
    }

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

}
