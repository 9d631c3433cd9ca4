/*
 * Creates a fresh Semaphore with the fixed arguments 2, 2 and 0 on each call.
 */
package util;

final class SemaphoreFactory {
    public static final SemaphoreFactory INSTANCE = new SemaphoreFactory();

    private SemaphoreFactory() {
    }

    public static final Semaphore newSemaphore() {
        return new Semaphore(2, 2, 0);
    }
}
