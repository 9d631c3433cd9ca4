/*
 * Declares a closeable byte source that reads into a Buffer2.
 */
package streams;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    long read(Buffer2 sink, long byteCount);
    Timeout timeout();
    void close() throws IOException;
}
