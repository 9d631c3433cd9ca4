/*
 * Suspending iteration: hasNext takes a continuation, then next returns the element.
 */
package channels;

import coroutines.Continuation;

public interface ChannelIterator<T> {
    Object hasNext(Continuation continuation);

    Object next();
}
