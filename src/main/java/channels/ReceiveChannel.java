/*
 * Receiving side of a channel: suspending receive, non-suspending tryReceive, iteration and
 * cancellation.
 */
package channels;

import coroutines.Continuation;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel {
    void cancel(CancellationException cause);

    ChannelIterator iterator();

    Object receive(Continuation continuation);

    Object tryReceive();
}
