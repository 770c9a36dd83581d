package CVS.A.logs;

import CVS.LifecycleObject;
import CVS.connection.ValidationHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The holders of the requests that wait for a reply, by request id. A reply is set on the holder
 * of its id; a released holder ends the wait with no reply.
 */
class ResponseRegistry extends LifecycleObject
{
    private final Map<String, ValidationHolder> holders = new ConcurrentHashMap<>();

    ValidationHolder register(String id)
    {
        ValidationHolder holder = new ValidationHolder(id);
        holders.put(id, holder);
        return holder;
    }

    ValidationHolder lookup(String id)
    {
        return id == null ? null : holders.get(id);
    }

    void unregister(String id)
    {
        if (id != null)
            holders.remove(id);
    }

    int size()
    {
        return holders.size();
    }

    /**
     * Releases every holder, so that all callers still waiting for a reply return at once.
     */
    void clear()
    {
        for (ValidationHolder holder : holders.values())
            holder.release();
        holders.clear();
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        clear();
        super.release();
    }
}
