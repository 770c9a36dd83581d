/*
 * Base for DDE subscribers. Subclasses supply register and unregister for batches of topic names.
 * flush copies the pending key set while holding its lock and passes that snapshot to register
 * after releasing it, and does nothing when the set is empty. release cancels the dispatcher if
 * one is set and clears the pending keys, only on the first call.
 */
package CVS.dde;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashSet;

abstract class DdeSubscriberBase extends LifecycleObject
{
    private BatchDispatcher dispatcher;
    private HashSet pendingKeys = new HashSet();

    public DdeSubscriberBase()
    {
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        if (dispatcher != null)
            dispatcher.cancelSafely();
        pendingKeys.clear();
        super.release();
    }

    public void flush()
    {
        ObjectList list = null;
        synchronized (pendingKeys)
        {
            list = new ObjectList(pendingKeys.size());
            list.addAll(pendingKeys.iterator());
        }
        if (list.size() > 0)
        {
            register(list.getView());
        }
        list.release();
    }

    protected abstract void register(ObjectListView list);

    protected abstract void unregister(ObjectListView list);
}
