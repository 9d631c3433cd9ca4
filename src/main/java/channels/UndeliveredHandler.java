/*
 * Callback bound to a channel. It fails on a null first argument, then passes the element and
 * third argument to BufferedChannel.invokeUndeliveredHandler.
 */
package channels;

import intrinsics.Intrinsics;
import functions.Function3;

public final class UndeliveredHandler implements Function3 {
    public final BufferedChannel channel;

    public UndeliveredHandler(BufferedChannel channel) {
        this.channel = channel;
    }

    @Override
    public final Object invoke(Object e, Object element, Object u) {
        BufferedChannel channel = this.channel;
        Intrinsics.checkNotNull(e);
        return BufferedChannel.invokeUndeliveredHandler(channel, null, element, u);
    }
}
