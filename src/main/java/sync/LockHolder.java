package sync;

/**
 * Holds a private monitor object and exposes nothing else.
 */
public final class LockHolder implements SyncLock {
    private final Object lock = new Object();
}
