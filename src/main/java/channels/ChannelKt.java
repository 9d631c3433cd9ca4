/*
 * Chooses a channel implementation from a capacity and an overflow policy, and fills in the
 * defaulted arguments of a masked call.
 */
package channels;

import functions.Function1;

public abstract class ChannelKt {

    // Capacity -1 is CONFLATED, which only accepts the default overflow strategy.
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement) {
        // Capacity -2 picks the default buffer. SUSPEND gets a BufferedChannel of DEFAULT_BUFFER,
        // which is 64 unless the property changes it. Any other policy gets a ConflatedChannel of
        // size 1.
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    // Any other positive capacity, for example 10, becomes BufferedChannel(10)
                    // under SUSPEND, or ConflatedChannel(10, policy) under DROP_OLDEST or
                    // DROP_LATEST.
                    if (capacity != Integer.MAX_VALUE) {
                        return onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity, onUndeliveredElement) : new ConflatedChannel(capacity, onBufferOverflow, onUndeliveredElement);
                    }
                    // Integer.MAX_VALUE means unlimited and ignores the overflow policy.
                    return new BufferedChannel(Integer.MAX_VALUE, onUndeliveredElement);
                } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    // Capacity 0 gives a rendezvous channel under SUSPEND; with a drop policy it
                    // becomes a conflated channel holding one element.
                    return new BufferedChannel(0, onUndeliveredElement);
                } else {
                    return new ConflatedChannel(1, onBufferOverflow, onUndeliveredElement);
                }
            } else if (onBufferOverflow != BufferOverflow.SUSPEND) {
                throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            } else {
                // CONFLATED maps to a single slot that drops the oldest element.
                return new ConflatedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
            }
        } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
            return new BufferedChannel(Channel.COMPANION.getDEFAULT_BUFFER(), onUndeliveredElement);
        } else {
            return new ConflatedChannel(1, onBufferOverflow, onUndeliveredElement);
        }
    }

    // Bits of mask mark the arguments left at their defaults.
    public static Channel createChannelWithDefaults(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement, int mask, Object method) {
        // For example, mask 3 resets capacity to 0 and the policy to SUSPEND but keeps the given
        // handler, so the result is a rendezvous BufferedChannel.
        capacity = (mask & 1) != 0 ? 0 : capacity;
        onBufferOverflow = (mask & 2) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow;
        onUndeliveredElement = (mask & 4) != 0 ? null : onUndeliveredElement;
        return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
    }
}
