/*
 * Applies each border edit from the border panel to the owner's space and then asks the project
 * for a re-render. Most callbacks work on the ColorBorderDraw from owner.getOrCreateBorderDraw,
 * which installs a new one if the space has none. Width, draw style and shadow are also stored on
 * the owner, so a border created later starts with the latest values.
 */
package mobi.alriro.collagequick.widget;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;

import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.resource.ColorRes;
import mobi.alriro.lib.instatextview.resource.TextureRes;

class SpaceBorderListener implements SpaceBorderView.BorderSeekBarListener{

    final BaseProjectX baseProjectX;
    final SpaceStrokeView owner;

    SpaceBorderListener(SpaceStrokeView owner, BaseProjectX baseProjectX){

        this.owner = owner;
        this.baseProjectX = baseProjectX;
    }

    @Override
    public void onBorderColor(ColorRes res) {
        // A colour of 0 means no border: the whole decoration is removed, and the next edit that
        // needs a border builds a fresh black one from the owner's stored width, style and shadow.
        if (res.getColor() == 0) {
            owner.space.setDecorate(null);
        } else {
            ColorBorderDraw colorBorderDraw = owner.getOrCreateBorderDraw(owner.space);
            colorBorderDraw.setBorderColor(res.getColor());
            // Clears any texture set by onBorderTexture, so the chosen colour is not combined with
            // an earlier texture.
            colorBorderDraw.setBorderTexture(null);
        }

        baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

    }

    @Override
    public void onBorderWidthProgress(float progress) {

        // The progress is used as a play time in milliseconds on the 0–1000 ms animator, and the
        // AccelerateInterpolator curve gives the width; for example, progress 500 gives (0.5)² ×
        // 500 = 125.
        owner.spaceBorderWidthAnimator.setCurrentPlayTime((long) progress);
        owner.       spaceBorderWidth = (Float) owner.spaceBorderWidthAnimator.getAnimatedValue();
        SpaceDrawDecorate decorate =     owner.space.getDecorate();
        // With no border decoration the width is only stored on the owner and is used when a
        // border is next created.
        if (decorate instanceof ColorBorderDraw) {
            ColorBorderDraw colorBorderDraw = (ColorBorderDraw) decorate;
            colorBorderDraw.setBorderWidth(owner.spaceBorderWidth);
        }

        baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

    }

    @Override
    public void onBorderDrawStyle(int drawStyle) {

        owner.spaceBorderDrawStyle = drawStyle;

        owner.getOrCreateBorderDraw(owner.space).setBorderDrawStyle(drawStyle);
        baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

    }

    @Override
    public void onBorderEnableShadow(boolean enableShadow) {

        owner.spaceBorderEnableShadow = enableShadow;

        owner.getOrCreateBorderDraw(owner.space).setEnableShadow(enableShadow);
        baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
    }

    @Override
    public void onBorderTexture(TextureRes textureInfo) {

        // Passes both the texture's name and its bitmap; the name is what iniStrokeView later
        // matches to preselect the texture.
        owner.getOrCreateBorderDraw(owner.space).setBorderTexture(textureInfo.getName(), textureInfo.getLocalImageBitmap());
        baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

    }
}
