package observable.internal;

import android.os.Handler;

/**
 * Holds the given handler and adds no other behaviour.
 */
public final class HandlerWrapper extends io.reactivex.Scheduler {

    private final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }
}
