package CVS.util;

import CVS.LifecycleObject;
import CVS.collections.IntList;
import CVS.collections.LongList;
import CVS.collections.ObjectList;

/** Reentrant "mutexes" keyed by arbitrary objects.
 *
 */
public class KeyedSemaphore extends LifecycleObject {

    /**
     * Parallel lists: entry i holds a key, the id of the thread that owns it, and its hold count.
     * They are changed only under the lock on keys, so they stay aligned.
     */
    private ObjectList keys;
    private LongList owners;
    private IntList counts;

    /** Public constructor.
     */
    public KeyedSemaphore()
    {
        keys = new ObjectList();
        owners = new LongList();
        counts = new IntList();
    }

    /** Cleanup the instance.
     */
    @Override
    public void release()
    {
        // A second release does nothing. The lists are closed under the same lock that acquire and
        // releaseKey use.
        if (isReleased2()) return;

        synchronized (keys) {
            owners.close();
            counts.close();
            keys.release();
        }
        super.release();
    }

    /** The same as acquire and releaseKey. */
    public void lock(Object key)
    {
        acquire(key);
    }

    public void unlock(Object key)
    {
        releaseKey(key);
    }

    /** Acquire a "mutex" for a key.
     *
     */
    public void acquire(Object key)
    {
        // After release, acquire returns at once without holding the key.
        if (isReleased2()) return;
        
        boolean interrupted = false;
        try {
            // The same thread may acquire the same key several times.
            while (true) {
                long currentThread = Thread.currentThread().getId();

                // Wait while the key is held.
                while (keys.indexOfEqual(key) >= 0) {
                    synchronized (keys) {
                        int pos = keys.indexOfEqual(key);
                        if (pos < 0) {
                            continue;
                        }

                        // The owning thread acquires the key again:
                        // the count is incremented.
                        if (owners.get(pos) == currentThread) {
                            int i = counts.get(pos);
                            i++;
                            counts.set(pos, i);
                            return;
                        }
                    }

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }

                synchronized (keys) {
                    // Another thread may have taken the key after the wait loop ended; in that
                    // case the outer loop waits again.
                    if (keys.indexOfEqual(key) < 0) {
                        // The "mutex" can be obtained.
                        keys.add(key);
                        owners.add(currentThread);
                        counts.add(1);
                        return;
                    }
                }

                if (isReleased2()) return;
            }

        } catch (Throwable t) {
            // Any other failure is reported, and the method returns without holding the key.
            ErrorReporter.report(t, getClass(), "Semaphores - wait for mutex");
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    /** The "mutex" isn't needed any longer; the key can be released.
     *
     */
    public void releaseKey(Object key)
    {
        try {
            synchronized (keys) {
                // Each acquire needs one matching releaseKey. The entry is removed when the count
                // drops from 1, and an unknown key is ignored.
                int pos = keys.indexOfEqual(key);
                if (pos >= 0) {
                    int count = counts.get(pos);
                    if (count > 1) {
                        counts.set(pos, count - 1);

                    } else {
                        owners.removeRange(pos, 1);
                        counts.removeRange(pos, 1);
                        keys.removeRange(pos, 1);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Semaphores - job done for mutex");
        }
    }
}
