/*
 * Cancels a channel whose consumer has finished.
 */
package channels;

import core.ExceptionsKt;

import java.util.concurrent.CancellationException;

abstract class ChannelCancellation {

    /**
     * A null cause cancels with null. A CancellationException is passed as is. Any other error is
     * wrapped in a new CancellationException that carries it as its cause.
     */
    public static final void cancelConsumedChannel(ReceiveChannel $this_cancelConsumed, Throwable cause) {
        CancellationException cancel = null;
        if (cause != null) {
            CancellationException cause2 = ((Throwable) cause) instanceof CancellationException ? (CancellationException) cause : null;
            cancel = cause2 == null ? ExceptionsKt.createCancellationException("Channel was consumed, consumer had failed", cause) : cause2;
        }
        $this_cancelConsumed.cancel(cancel);
    }
}
