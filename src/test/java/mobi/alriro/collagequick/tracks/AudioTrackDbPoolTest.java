package mobi.alriro.collagequick.tracks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The music row's loudness bars: a louder frame reads a higher level than a quieter one. */
public class AudioTrackDbPoolTest {

    @Test
    public void aLouderToneReadsAHigherLevel() {
        AudioTrackDbPool pool = AudioTrackDbPool.getInstance();
        double quiet = pool.pcm2DB(tone(100), 400);
        double loud = pool.pcm2DB(tone(1000), 400);
        assertTrue("quiet " + quiet + ", loud " + loud, quiet > 1 && loud > quiet);
        pool.release();
    }

    // 16-bit little-endian samples swinging between +amplitude and -amplitude.
    private static byte[] tone(int amplitude) {
        byte[] pcm = new byte[400];
        for (int i = 0; i < pcm.length; i += 2) {
            short s = (short) (i % 4 == 0 ? amplitude : -amplitude);
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
