package common;

/**
 * Class object that the singletons of the pools synchronize on while they are first created.
 */
public final class SharedLock {

    private SharedLock() {
    }
}
