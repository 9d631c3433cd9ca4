package mobi.alriro.ffplayerlib.core;

/**
 * Export resolutions, smallest first: width is the short side of the output in pixels, bitRate
 * the video bit rate (bits per second) that goes with it. Exporters step down one constant at a
 * time (ordinal - 1) when the encoder refuses a size, so the order matters.
 */
public enum VideoOutputSize {
    DPI_480(480, 4000000),
    DPI_560(560, 5000000),
    DPI_640(640, 6000000),
    DPI_720(720, 8000000),
    DPI_960(960, 10000000),
    DPI_1080(1080, 15000000),
    DPI_1440(1440, 21000000);

    public final int width;
    public final int bitRate;

    VideoOutputSize(int width, int bitRate) {
        this.width = width;
        this.bitRate = bitRate;
    }
}
