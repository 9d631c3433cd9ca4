/*
 * Marks decoding as failed as soon as a path is set, and answers seeks and reads by returning the
 * requested timestamp without decoding anything.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

public class InvalidMCSource extends MCVideoSource {
    protected InvalidMCSource(int width, int height) {
        super(width, height);
    }

    @Override
    protected void onDataSource(MediaPath mediaPath) {
        setDecodingFail(true);
    }

    @Override
    protected synchronized long onSeekByTime(SyncTimestamp targetTime) {
        return targetTime.getTimestamp();
    }

    @Override
    protected synchronized long onReadFrame(SyncTimestamp targetTime) {
        return targetTime.getTimestamp();
    }
}
