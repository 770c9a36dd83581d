package CVS.A.unregister;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.xml.XmlNode;

import java.util.HashMap;

/**
 * Queues requests per contract until they are taken out; every access to the map locks on the map
 * itself.
 */
public class PendingMap extends LifecycleObject {
    private HashMap pending;

    public PendingMap() {
        pending = new HashMap();
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) {
            return;
        }
        synchronized (pending) {
            pending.clear();
        }
        super.release();
    }

    public void addPending(Contract key, XmlNode request) {
        synchronized (pending) {
            ObjectList queue = (ObjectList) pending.get(key);
            if (queue == null) {
                // A list is created only on the first request for a key, so every stored list
                // holds at least one request.
                queue = new ObjectList(1);
                pending.put(key, queue);
            }
            queue.add(request);
        }
    }

    /**
     * Hands over the whole queue for the key, or null when nothing is pending.
     */
    public ObjectList removePending(Contract key) {
        synchronized (pending) {
            return (ObjectList) pending.remove(key);
        }
    }
}
