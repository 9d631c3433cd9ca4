/*
 * Scope of an actor body: a coroutine scope that can also send.
 */
package channels;

import core.CoroutineScope;

public interface ActorScope extends CoroutineScope, SendChannel {
}
