/*
 * Static entry points that forward to ChannelCancellation.cancelConsumedChannel and
 * ReceiveOrClosedKt.receiveOrClosedImpl with no logic of their own.
 */
package channels;

public abstract class ChannelsKt {
    public static final void cancelConsumed(ReceiveChannel receiveChannel, Throwable cause) {
        ChannelCancellation.cancelConsumedChannel(receiveChannel, cause);
    }

    public static final Object receiveOrClosed(SendChannel sendChannel, Object obj) {
        return ReceiveOrClosedKt.receiveOrClosedImpl(sendChannel, obj);
    }
}
