/*
 * Three-argument callback bound to an element and a channel. When invoked, it forwards these
 * together with its cause, value and context to BufferedChannel.invokeUndeliveredHandlerWithCause.
 */
package channels;

import coroutines.CoroutineContext;
import callbacks.UndeliveredCallback;
import functions.Function3;

public final class ChannelInvoker implements Function3 {
    public final Object element;
    public final BufferedChannel channel;

    public ChannelInvoker(Object element, BufferedChannel channel, UndeliveredCallback undeliveredCallback) {
        this.element = element;
        this.channel = channel;
    }

    @Override
    public final Object invoke(Object cause, Object u, Object context) {
        return BufferedChannel.invokeUndeliveredHandlerWithCause(this.element, this.channel, null, (Throwable) cause, u, (CoroutineContext) context);
    }
}
