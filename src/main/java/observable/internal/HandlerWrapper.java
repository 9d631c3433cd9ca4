package observable.internal;

import j5.h_2;

/**
 * Holds the given handler and adds no other behaviour.
 */
public final class HandlerWrapper extends j5.f_2 {

    private final h_2 handler;

    public HandlerWrapper(h_2 handler) {
        this.handler = handler;
    }
}
