/*
 * Maps keys to weakly held values in a HashMap guarded by a ReentrantLock, so a cached value can
 * be collected once nothing else references it. Most methods take the mutex themselves.
 * putUnlocked and getUnlocked skip it, and callers can hold the mutex across several such calls
 * through lock() and unlock().
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class WeakValueCache<K, T> implements IdentityCache<K, T> {
    public final HashMap<K, Reference<T>> cache = new HashMap<>();
    public final ReentrantLock mutex = new ReentrantLock();

    @Override
    public void putUnlocked(K key, T value) {
        this.cache.put(key, new WeakReference<>(value));
    }

    @Override
    public T getUnlocked(K key) {
        Reference<T> reference = this.cache.get(key);
        // An entry whose value was collected stays in the map and yields null, the same as a
        // missing key.
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    /**
     * trimToSize does nothing, so entries leave the map only through remove and clear.
     */
    @Override
    public void trimToSize(int maxSize) {
    }

    @Override
    public void clear() {
        this.mutex.lock();
        try {
            this.cache.clear();
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public T get(K key) {
        Reference<T> reference;
        this.mutex.lock();
        try {
            // Only the map lookup runs under the lock; reference.get() runs after unlocking.
            reference = this.cache.get(key);
        } finally {
            this.mutex.unlock();
        }
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    @Override
    public void lock() {
        this.mutex.lock();
    }

    @Override
    public void put(K key, T value) {
        this.mutex.lock();
        try {
            this.cache.put(key, new WeakReference<>(value));
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public void remove(K id) {
        this.mutex.lock();
        try {
            this.cache.remove(id);
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public void unlock() {
        this.mutex.unlock();
    }
}
