package mobi.alriro.ffplayerlib.core;

/**
 * Something audio is read from in fixed-size pieces: the samples, how many came, the state of
 * the read (0 full, 1 ended inside the read, -1 nothing left) and the sample rate.
 */
public interface AudioReadSampleInterface {

    byte[] readSampleFromFifo(int size);

    int getReadFifoSampleSize();

    int getReadSampleFifoFlag();

    int getSampleRate();
}
