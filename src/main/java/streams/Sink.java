/*
 * Declares a closeable, flushable byte destination that takes bytes from a Buffer2.
 */
package streams;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    void write2(Buffer2 source, long byteCount);
    void flush();
    Timeout timeout();
    void close();
}
