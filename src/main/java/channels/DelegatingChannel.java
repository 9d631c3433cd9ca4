/*
 * Coroutine job that is also a channel. Send, receive, iteration, close and close handlers go
 * straight to the wrapped delegate, while cancellation cancels both the delegate and this job.
 * Subclasses such as ActorCoroutine reach the delegate through getDelegate.
 */
package channels;

import core.AbstractChannel;
import core.JobSupportKt;
import kotlinx.coroutines.JobCancellationException;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import functions.Function1;

import java.util.concurrent.CancellationException;

public abstract class DelegatingChannel extends AbstractChannel implements Channel {
    private final Channel delegate;

    public DelegatingChannel(CoroutineContext parentContext, Channel _channel, boolean active, boolean cancelOnCompletion) {
        super(parentContext, active, cancelOnCompletion);
        this.delegate = _channel;
    }

    @Override
    public void cancelInternal(Throwable e) {
        // The cause is converted to a CancellationException first, so the delegate and
        // handleCancel both see the same exception.
        CancellationException exception = JobSupportKt.toCancellationException(this, e, null, 1, null);
        this.delegate.cancel(exception);
        handleCancel(exception);
    }

    protected final Channel getDelegate() {
        return this.delegate;
    }

    @Override
    public final void cancel(CancellationException exception) {
        // Any cancel that arrives after the job is already cancelled is ignored.
        if (isCancelled()) {
            return;
        }
        // A null exception is replaced by a JobCancellationException that carries this job's
        // cancellation message and names this job as its source.
        cancelInternal(exception != null ? exception : new JobCancellationException(JobSupportKt.cancellationMessage(this), null, this));
    }

    @Override
    public Object send(Object obj, Continuation continuation) {
        return this.delegate.send(obj, continuation);
    }

    @Override
    public void invokeOnClose(Function1 function1) {
        this.delegate.invokeOnClose(function1);
    }

    @Override
    public ChannelIterator<Object> iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object trySend(Object element) {
        return this.delegate.trySend(element);
    }

    @Override
    public Object receive(Continuation continuation) {
        return this.delegate.receive(continuation);
    }

    @Override
    public Object tryReceive() {
        return this.delegate.tryReceive();
    }

    /**
     * Closing touches only the delegate; the job state is not changed here.
     */
    @Override
    public boolean close(Throwable cause) {
        return this.delegate.close(cause);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }
}
