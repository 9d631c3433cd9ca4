/*
 * Coroutine that owns a channel as an actor: it hands channel operations to the wrapped channel
 * and closes that channel when the coroutine completes.
 */
package channels;

import core.CoroutineExceptionHandlerKt;
import coroutines.CoroutineContext;
import biz.renvania.directuslib.directus.material.TemplatePackageManager.Result;

final class ActorCoroutine extends DelegatingChannel implements ActorScope {

    public ActorCoroutine(CoroutineContext parentContext, Channel _channel) {
        super(parentContext, _channel, true, true);
    }

    /**
     * A failure goes to the coroutine exception handler only when closing the delegate with that
     * cause fails and the failure was not already handled.
     */
    @Override
    protected void handleException(Throwable cause, boolean handled) {
        if (getDelegate().close(cause) || handled) {
            return;
        }
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), cause);
    }

    @Override
    public void processResult(Object result) {
        closeChannelOnCompletion((Result) result);
    }

    protected void closeChannelOnCompletion(Result result) {
        // Closes the delegate with no cause; mask 1 marks the cause as defaulted.
        SendChannel.SendChannelDefaults.closeDefault(getDelegate(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
