/*
 * Base for texture sources that stand in front of other sources. It re-declares timing, size,
 * texture and frame hooks abstract so each subclass must supply them, and adds bind and free
 * through SourceBuildRequester. It leaves onDataSource and texture release empty.
 */
package biz.renvania.ffplayerlibx.medias.sources.virtuals;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;

public abstract class VirtualTextureSource extends TextureSource implements SourceBuildRequester {

    @Override
    protected void onDataSource(MediaPath mediaPath) {
    }

    @Override
    public abstract long getFrameCount();

    @Override
    public abstract int getFrameHeight();

    @Override
    public abstract float getFrameRate();

    @Override
    public abstract int getFrameWidth();

    @Override
    public abstract GLTexture getGlTexture();

    @Override
    public abstract long getPlayTime();

    @Override
    public abstract int getRotate();

    @Override
    public abstract long getTotalTime();

    @Override
    public abstract double getWaitTime();

    @Override
    protected abstract long onReadFrame(SyncTimestamp timestamp);

    @Override
    protected abstract long onSeekByTime(SyncTimestamp timestamp);

    /**
     * Returns null, so the base class creates no GL texture of its own; subclasses hand out their
     * decoder's texture instead.
     */
    @Override
    protected GLTexture createGLTexture() {
        return null;
    }

    @Override
    public void releaseGLTexture() {
    }
}
