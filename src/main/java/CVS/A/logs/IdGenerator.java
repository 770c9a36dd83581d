package CVS.A.logs;

import CVS.LifecycleObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out the request ids of one logs server client: "1", "2", ... Replies carry the id back.
 */
class IdGenerator extends LifecycleObject
{
    private final AtomicLong counter = new AtomicLong();

    String next()
    {
        return String.valueOf(counter.incrementAndGet());
    }

    @Override
    public void release()
    {
        super.release();
    }
}
