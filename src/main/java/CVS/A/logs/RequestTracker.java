package CVS.A.logs;

import CVS.LifecycleObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the deadline of every request that waits for its reply, so that the waiting caller gives
 * up once the deadline has passed.
 */
class RequestTracker extends LifecycleObject
{
    /** Reply wait of a plain request, such as sending logs. */
    private static final long TIMEOUT_MS = 30 * 1000;
    /** Reply wait of a request sent with waitForResponse (loads, saves, uploads). */
    private static final long LONG_TIMEOUT_MS = 120 * 1000;

    private final Map<String, Long> deadlines = new ConcurrentHashMap<>();

    void track(String id, boolean waitForResponse)
    {
        deadlines.put(id, System.currentTimeMillis() + (waitForResponse ? LONG_TIMEOUT_MS : TIMEOUT_MS));
    }

    /**
     * True once the deadline has passed. An id that is not tracked (the tracker was released)
     * counts as timed out, so no caller waits on it.
     */
    boolean isTimedOut(String id)
    {
        Long deadline = deadlines.get(id);
        return deadline == null || System.currentTimeMillis() > deadline;
    }

    void untrack(String id)
    {
        deadlines.remove(id);
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        deadlines.clear();
        super.release();
    }
}
