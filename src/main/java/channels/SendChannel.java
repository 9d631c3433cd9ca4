/*
 * Sending side of a channel, plus a helper that applies defaulted arguments to close.
 */
package channels;

import coroutines.Continuation;
import functions.Function1;

public interface SendChannel {
    Object send(Object obj, Continuation continuation);

    void invokeOnClose(Function1 handler);

    Object trySend(Object element);

    boolean close(Throwable cause);

    boolean isClosedForSend();

    abstract class SendChannelDefaults {
        /**
         * Bit 1 of i resets cause to null. A non-null obj marks a super call and is rejected with
         * UnsupportedOperationException.
         */
        public static boolean closeDefault(SendChannel sendChannel, Throwable cause, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            }
            if ((i & 1) != 0) {
                cause = null;
            }
            return sendChannel.close(cause);
        }
    }

}
