/*
 * Gathers static factory methods for sinks and sources in one place. Each method only forwards its
 * arguments to JvmOkioFiles or OkioCore and returns that result, so behavior and errors come from
 * those classes.
 */
package streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class Okio {

    public static final Sink openSink(File file) throws FileNotFoundException {
        return JvmOkioFiles.openSink(file);
    }

    public static final Sink blackholeSink() {
        return OkioCore.blackholeSink();
    }

    /**
     * Wraps any Sink, such as one from the file, stream or socket factories here, in a
     * BufferedSink.
     */
    public static final BufferedSink bufferedSink(Sink sink) {
        return OkioCore.bufferedSink(sink);
    }

    public static final BufferedSource bufferedSource(Source source) {
        return OkioCore.bufferedSource(source);
    }

    public static final boolean isAndroidGetsocknameError(AssertionError error) {
        return JvmOkioFiles.isAndroidGetsocknameError(error);
    }

    public static final Sink appendingFileSink(File file) throws FileNotFoundException {
        return JvmOkioFiles.appendingFileSink(file);
    }

    public static final Sink fileSink(File file, boolean append) throws FileNotFoundException {
        return JvmOkioFiles.fileSink(file, append);
    }

    public static final Sink outputStreamSink(OutputStream stream) {
        return JvmOkioFiles.outputStreamSink(stream);
    }

    public static final Sink socketSink(Socket socket) throws IOException {
        return JvmOkioFiles.socketSink(socket);
    }

    /**
     * mask and marker are passed unchanged to JvmOkioFiles.fileSink$default.
     */
    public static Sink fileSink$default(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
        return JvmOkioFiles.fileSink$default(file, append, mask, marker);
    }


    public static final Source fileSource(File file) {
        return JvmOkioFiles.fileSource(file);
    }

    public static final Source inputStreamSource(InputStream stream) {
        return JvmOkioFiles.inputStreamSource(stream);
    }

    public static final Source socketSource(Socket socket) throws IOException {
        return JvmOkioFiles.socketSource(socket);
    }

}
