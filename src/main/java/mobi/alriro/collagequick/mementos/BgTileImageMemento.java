/*
 * Tiled-picture variant of BgImageMemento that keeps the parent's type and name fields and returns
 * the same BgShaderColorImageRes resource type.
 */
package mobi.alriro.collagequick.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;

/**
 * 背景平铺图片备忘录
 * Background tiling picture memo
 */
public class BgTileImageMemento extends BgImageMemento {
    private static final long serialVersionUID = 1L;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgShaderColorImageRes();
    }

}
