/*
 * Keeps a list of MdpConfig listeners. Callers add and remove entries and read the current entries
 * through the view returned by getSnapshot; release frees the list once.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class FeedListeners extends LifecycleObject {

    private ObjectList listeners = new ObjectList(1);

    public FeedListeners() {
    }

    @Override
    public void release() {
        // The released check makes a repeated release a no-op.
        if (isReleased2())
            return;
        listeners.release();
        super.release();
    }

    public ObjectListView getSnapshot() {
        return listeners.getView();
    }

    public void addListener(MdpConfig config) {
        listeners.add(config);
    }

    public void removeListener(MdpConfig config) {
        listeners.remove(config);
    }

}
