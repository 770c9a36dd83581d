/*
 * A Swing ListModel behind the popup's list that holds contracts in an ObjectList. It sends
 * interval events to its ListDataListeners when items are appended, cleared or removed. It has no
 * single-element add: ValuePopup.setValues clears it and then refills it, and removeItem drops one
 * row.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Objects;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ValueListModel extends LifecycleObject implements ListModel {
    private ObjectList items = new ObjectList();
    private ObjectList listeners = new ObjectList(1);

    /**
     * The owner is only checked for null, not kept.
     */
    public ValueListModel(ValuePopup owner) {
        Objects.requireNonNull(owner);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.items.release();
        this.listeners.release();
        super.release();
    }

    @Override
    public void addListDataListener(ListDataListener listDataListener) {
        this.listeners.add(listDataListener);
    }

    @Override
    public void removeListDataListener(ListDataListener listDataListener) {
        this.listeners.removeIdentity(listDataListener);
    }

    private void fireIntervalAdded(int n, int n2) {
        // Skips empty or inverted ranges and clamps a negative start to 0: appending 3 items to an
        // empty list fires (0, 2), and appending none fires nothing.
        if (n > n2 || n2 < 0) {
            return;
        }
        if (n < 0) {
            n = 0;
        }
        ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, n, n2);
        for (int i = 0; i < this.listeners.size(); ++i) {
            ListDataListener listDataListener = (ListDataListener)this.listeners.get(i);
            // Each listener runs in its own try, so a failing listener is reported and the others
            // still receive the event.
            try {
                listDataListener.intervalAdded(listDataEvent);
            }
            catch (Exception exception) {
                ErrorReporter.report(exception, this.getClass(), "Quotes / ContractHistoryPopup - intervalAdded");
            }
        }
    }

    private void fireIntervalRemoved(int n, int n2) {
        if (n > n2 || n2 < 0) {
            return;
        }
        if (n < 0) {
            n = 0;
        }
        ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, n, n2);
        for (int i = 0; i < this.listeners.size(); ++i) {
            ListDataListener listDataListener = (ListDataListener)this.listeners.get(i);
            try {
                listDataListener.intervalRemoved(listDataEvent);
            }
            catch (Exception exception) {
                ErrorReporter.report(exception, this.getClass(), "Quotes / ContractHistoryPopup - intervalRemoved");
            }
        }
    }

    @Override
    public Object getElementAt(int n) {
        return this.items.get(n);
    }

    ObjectListView getValues() {
        // Returns a view of the items, which buildPopup walks to create one row per contract.
        if (this.items != null) {
            return this.items.getView();
        }
        return null;
    }

    @Override
    public int getSize() {
        return this.items.size();
    }

    public void setValues(ObjectListView list) {
        int n = this.items.size();
        this.items.addAll(list);
        this.fireIntervalAdded(n, this.items.size() - 1);
    }

    public void clearItems() {
        int n = 0;
        // The range is taken before clearing; an empty model gives (0, -1), so no event is sent.
        int n2 = this.items.size() - 1;
        this.items.clear();
        this.fireIntervalRemoved(n, n2);
    }

    void removeItem(Contract leg) {
        // The index is found before removal so that the event names the row's old position.
        int n = this.items.indexOf(leg);
        if (n >= 0) {
            this.items.removeIdentity(leg);
            this.fireIntervalRemoved(n, n);
        }
    }
}
