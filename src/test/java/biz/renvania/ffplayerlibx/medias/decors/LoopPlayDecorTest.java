package biz.renvania.ffplayerlibx.medias.decors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

/** A loop decor replays its content: the content sees the time since the loop start modulo its length. */
public class LoopPlayDecorTest {

    // Content of 3000 ms that records the time the loop hands it.
    static class Clip extends MediaPartX {
        long seen = -2;

        Clip() {
            setStartTime(0);
            setEndTime(3000);
        }

        @Override
        protected MediaSourceX createMediaSource(MediaPath mediaPath) {
            return null;
        }

        @Override
        protected void onIniPart(MediaPath mediaPath) {
        }

        @Override
        protected void onUpdatePlayTime(PlayTime playTime) {
            seen = playTime.getTimestamp();
        }

        @Override
        protected MediaPartXMeo onCreateMemento() {
            return null;
        }

        @Override
        protected void onRestoreFromMemento(MediaPartXMeo meo) {
        }
    }

    @Test
    public void contentLoopsOverTheDecorSpan() {
        Clip clip = new Clip();
        LoopPlayDecor loop = new LoopPlayDecor(clip);
        loop.setStartTime(1000);
        loop.setEndTime(10000);

        PlayTime time = new PlayTime(7500);
        time.setSyncType(SyncTimestamp.SyncType.FRAME);
        loop.updatePlayTime(time);
        // (7500 - 1000) % 3000
        assertEquals(500, clip.seen);

        // Outside the decor's span the content is not advanced.
        loop.updatePlayTime(new PlayTime(12000));
        assertEquals(500, clip.seen);
    }

    @Test
    public void aStillEndHoldsAClipShorterThanItsMarginAtItsStart() {
        Clip clip = new Clip();
        clip.setEndTime(150);
        StillEndDecor still = new StillEndDecor(clip);
        still.setStartTime(0);
        still.setEndTime(5000);

        // Past the clip's end the held frame is asked for; a 150 ms clip holds at 0, not at -50.
        PlayTime time = new PlayTime(3000);
        time.setSyncType(SyncTimestamp.SyncType.FRAME);
        still.updatePlayTime(time);
        assertEquals(0, clip.seen);
    }
}
