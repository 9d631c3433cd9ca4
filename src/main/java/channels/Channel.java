/*
 * Channel that can both send and receive; its companion supplies the default buffer size.
 */
package channels;

import internal.SystemPropsKt;

public interface Channel extends SendChannel, ReceiveChannel {

    Companion COMPANION = Companion.INSTANCE;

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        private static final int DEFAULT_BUFFER;

        static {
            // Read from the system property, defaulting to 64 and limited to the range 1 to
            // Integer.MAX_VALUE - 1.
            DEFAULT_BUFFER = SystemPropsKt.systemProp("kotlinx.coroutines.channels.defaultBuffer", 64, 1, Integer.MAX_VALUE - 1);
        }

        public final int getDEFAULT_BUFFER() {
            return DEFAULT_BUFFER;
        }
    }

}
