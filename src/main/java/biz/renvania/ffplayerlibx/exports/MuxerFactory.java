/*
 * Builds an Android MediaMuxer over an open file descriptor for the given output format, passing
 * any IOException on.
 */
package biz.renvania.ffplayerlibx.exports;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class MuxerFactory {
    public static MediaMuxer createMuxer(FileDescriptor fd, int format)
            throws IOException {
        return new MediaMuxer(fd, format);
    }
}
