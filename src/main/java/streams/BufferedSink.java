/*
 * Declares a Sink that is also a WritableByteChannel. Its typed write methods return the sink
 * itself so calls can be chained, and it adds flushing, segment emission and an OutputStream view.
 */
package streams;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer2 getBuffer();
    BufferedSink writeByteString(ByteString byteString);
    BufferedSink write(byte[] source);
    BufferedSink write(byte[] source, int offset, int byteCount);
    long writeAll(Source source);
    BufferedSink writeUtf8(String string);
    BufferedSink writeUtf8(String string, int beginIndex, int endIndex);
    BufferedSink writeByte(int b);
    BufferedSink writeShort(int s);
    BufferedSink writeInt(int i);
    BufferedSink writeDecimalLong(long v);
    BufferedSink writeHexadecimalUnsignedLong(long v);
    void flush();
    BufferedSink emitCompleteSegments();
    OutputStream outputStream();
}
