/*
 * A ListModel over an ObjectList that reports each change to its ListDataListeners: appends send
 * INTERVAL_ADDED and removals send INTERVAL_REMOVED, with the event range covering the affected
 * indices. Events are built and sent after the items have changed, so listeners read the new
 * contents. Listeners are called in list order, and an exception from one is reported without
 * stopping the rest. release frees the item and listener lists once, guarded by isReleased2, and
 * then defers to the base class.
 */
package CVS.ComponentsV2;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

public class ObservableListModel extends LifecycleObject implements ListModel {
    private ObjectList items;
    private ObjectList listDataListeners;

    public ObservableListModel() {
        super();
        this.items = new ObjectList();
        this.listDataListeners = new ObjectList(1);
    }

    public ObservableListModel(final ObjectListView objectListView) {
        super();
        (this.items = new ObjectList(objectListView.size())).addAll(objectListView);
        this.listDataListeners = new ObjectList(1);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.listDataListeners.release();
        this.items.release();
        super.release();
    }

    @Override
    public int getSize() {
        return this.items.size();
    }

    @Override
    public Object getElementAt(final int n) {
        return this.items.get(n);
    }

    public int indexOf(final Object o) {
        return this.items.indexOf(o);
    }

    public ObjectListView getItems() {
        return this.items.getView();
    }

    public void addElement(final Object o) {
        // The old size is the first new index: with three items, adding one fires INTERVAL_ADDED
        // for 3 to 3.
        final int n = this.items.size();
        this.items.add(o);
        final int n2 = this.items.size() - 1;
        if (n2 < 0) {
            return;
        }
        final ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, n, n2);
        for (int i = 0; i < this.listDataListeners.size(); ++i) {
            final ListDataListener listDataListener = (ListDataListener) this.listDataListeners.get(i);
            try {
                listDataListener.intervalAdded(listDataEvent);
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSList - intervalAdded");
            }
        }
    }

    public void addAll(final ObjectListView objectListView) {
        // A null or empty view changes nothing and fires no event.
        if (objectListView == null || objectListView.size() == 0) {
            return;
        }
        // Adding three items to a list of two fires INTERVAL_ADDED for indices 2 to 4.
        final int n = this.items.size();
        this.items.addAll(objectListView);
        final int n2 = this.items.size() - 1;
        if (n2 < 0) {
            return;
        }
        final ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, n, n2);
        for (int i = 0; i < this.listDataListeners.size(); ++i) {
            final ListDataListener listDataListener = (ListDataListener) this.listDataListeners.get(i);
            try {
                listDataListener.intervalAdded(listDataEvent);
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSList - intervalAdded");
            }
        }
    }

    public void removeElement(final Object o) {
        // A value not found leaves the list unchanged with no event; otherwise exactly one element
        // at that index is removed and reported as index to index.
        final int index = this.items.indexOf(o);
        if (index < 0) {
            return;
        }
        this.items.removeRange(index, 1);
        final ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index);
        for (int i = 0; i < this.listDataListeners.size(); ++i) {
            final ListDataListener listDataListener = (ListDataListener) this.listDataListeners.get(i);
            try {
                listDataListener.intervalRemoved(listDataEvent);
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSList - intervalRemoved");
            }
        }
    }

    public void removeAllElements() {
        // The last index is taken before clearing, since the size is 0 afterwards. Four items give
        // INTERVAL_REMOVED for 0 to 3, and an empty list fires nothing.
        final int n = this.items.size() - 1;
        if (n < 0) {
            return;
        }
        this.items.clear();
        final ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, n);
        for (int i = 0; i < this.listDataListeners.size(); ++i) {
            final ListDataListener listDataListener = (ListDataListener) this.listDataListeners.get(i);
            try {
                listDataListener.intervalRemoved(listDataEvent);
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSList - intervalRemoved");
            }
        }
    }

    @Override
    public void addListDataListener(final ListDataListener listDataListener) {
        this.listDataListeners.add(listDataListener);
    }

    @Override
    public void removeListDataListener(final ListDataListener listDataListener) {
        this.listDataListeners.removeIdentity(listDataListener);
    }
}
