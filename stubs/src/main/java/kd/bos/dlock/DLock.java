// Stand-in for the Cosmic platform's distributed lock (kd.bos.dlock): an in-process lock per key name (a static map of ReentrantLock).
package kd.bos.dlock;

import java.time.LocalDateTime;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {

    private static final ConcurrentMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, String> HOLDERS = new ConcurrentHashMap<>();

    private final String key;
    private final String description;
    private final ReentrantLock lock;
    private int holdCount;

    private DLock(String key, String description) {
        this.key = key;
        this.description = description;
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock(true));
    }

    public static DLock create(String key, String description) {
        if (key == null) {
            throw new IllegalArgumentException("lock key is null");
        }
        return new DLock(key, description);
    }

    /** Who holds the lock of the key (thread, time, description), or null when it is free. */
    public static String getLockInfo(String key) {
        return key == null ? null : HOLDERS.get(key);
    }

    /** Waits at most timeout milliseconds for the lock. */
    public boolean tryLock(long timeoutMillis) {
        try {
            if (lock.tryLock(Math.max(0L, timeoutMillis), TimeUnit.MILLISECONDS)) {
                acquired();
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void acquired() {
        holdCount++;
        HOLDERS.put(key, "thread=" + Thread.currentThread().getName() + ",since=" + LocalDateTime.now()
                + (description == null ? "" : ",desc=" + description));
    }

    public void unlock() {
        if (holdCount > 0 && lock.isHeldByCurrentThread()) {
            holdCount--;
            if (lock.getHoldCount() == 1) {
                HOLDERS.remove(key);
            }
            lock.unlock();
        }
    }

    /** Releases whatever this handle still holds. */
    @Override
    public void close() {
        while (holdCount > 0 && lock.isHeldByCurrentThread()) {
            unlock();
        }
    }
}
