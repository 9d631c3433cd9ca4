package observable.internal;

import android.os.Handler;

/**
 * Runs scheduled work by posting it to the given handler and adds no other behaviour.
 */
public final class HandlerWrapper extends io.reactivex.Scheduler {

    private final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Worker createWorker() {
        return io.reactivex.schedulers.Schedulers.from(handler::post).createWorker();
    }
}
