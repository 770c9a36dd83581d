/*
 * Swing ListModel that holds its elements in an ObjectList and offers set, append, bulk append,
 * remove and clear operations. Each change fires one ListDataEvent of the matching kind to every
 * registered ListDataListener, in registration order. A listener that throws is reported through
 * ErrorReporter and the loop goes on to the next one. resolveElement maps a value to the instance
 * stored in the model, and SelectableList relies on it before selecting. release frees both
 * internal lists.
 */
package CVS.contract.lookup;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ObjectListModel extends LifecycleObject implements ListModel {
    private ObjectList items;
    private ObjectList listeners;

    public ObjectListModel() {
        this(null);
    }

    /**
     * A null view gives an empty list; otherwise the list is sized to the view and filled from it.
     */
    public ObjectListModel(ObjectListView p_items) {
        items = new ObjectList((p_items == null) ? 0 : p_items.size());

        if (p_items != null) {
            items.addAll(p_items);
        }

        this.listeners = new ObjectList(1);
    }

    /**
     * Returns at once when already released, so repeated calls free the lists only once.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }

        listeners.release();

        items.release();

        super.release();
    }

    @Override
    public int getSize() {
        return (items.size());
    }

    @Override
    public Object getElementAt(int p_index) {
        return (items.get(p_index));
    }

    public void setElementAt(Object p_value, int p_index) {
        items.set(p_value, p_index);

        // The event index is capped at the last position; for example, setting index 4 in a
        // five-item list reports 4..4.
        int min = Math.min(p_index, items.size() - 1);

        ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, min, min);

        // Notify
        for (int i = 0; i < listeners.size(); i++) {
            ListDataListener l = (ListDataListener) listeners.get(i);

            try {
                l.contentsChanged(e);
            } catch (Exception e2) {
                ErrorReporter.report(e2, getClass(), "set element");
            }
        }
    }

    public void addElement(Object p_value) {
        // Captured before appending so the event spans only the new rows: three items plus one
        // gives the interval 3..3.
        int min = items.size();

        items.add(p_value);

        int max = items.size() - 1;

        if (max < 0) {
            return;
        }

        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, min, max);

        // Notify
        for (int i = 0; i < listeners.size(); i++) {
            ListDataListener l = (ListDataListener) listeners.get(i);

            try {
                l.intervalAdded(e);
            } catch (Exception e2) {
                ErrorReporter.report(e2, getClass(), "add element");
            }
        }
    }

    public void addElements(ObjectListView p_items) {
        if ((p_items == null) || (p_items.size() == 0)) {
            return;
        }

        // Example: two items plus a three-item view reports INTERVAL_ADDED 2..4.
        int min = items.size();

        items.addAll(p_items);

        int max = items.size() - 1;

        if (max < 0) {
            return;
        }

        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, min, max);

        // Notify
        for (int i = 0; i < listeners.size(); i++) {
            ListDataListener l = (ListDataListener) listeners.get(i);

            try {
                l.intervalAdded(e);
            } catch (Exception e2) {
                ErrorReporter.report(e2, getClass(), "add elements");
            }
        }
    }

    public void removeElement(Object p_value) {
        // Only the first match is removed, and nothing is fired when the value is absent.
        int pos = items.indexOf(p_value);

        if (pos < 0) {
            return;
        }

        items.removeRange(pos, 1);

        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, pos, pos);

        // Notify
        for (int i = 0; i < listeners.size(); i++) {
            ListDataListener l = (ListDataListener) listeners.get(i);

            try {
                l.intervalRemoved(e);
            } catch (Exception e2) {
                ErrorReporter.report(e2, getClass(), "remove elements");
            }
        }
    }

    public void removeAllElements() {
        // Taken before clearing, since the event must cover the old range; five items give 0..4,
        // and an empty model fires nothing.
        int max = items.size() - 1;

        if (max < 0) {
            return;
        }

        items.clear();

        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, max);

        // Notify
        for (int i = 0; i < listeners.size(); i++) {
            ListDataListener l = (ListDataListener) listeners.get(i);

            try {
                l.intervalRemoved(e);
            } catch (Exception e2) {
                ErrorReporter.report(e2, getClass(), "clear elements");
            }
        }
    }

    public int indexOf(Object p_value) {
        return (items.indexOf(p_value));
    }

    /**
     * Returns the argument itself when indexOf finds it, otherwise the stored element that
     * indexOfEqual matches, or null when neither does. Callers thus hold the model's own instance.
     */
    public Object resolveElement(Object p_element) {
        if (items.indexOf(p_element) >= 0) {
            return (p_element);
        } else {
            int pos = items.indexOfEqual(p_element);

            if (pos >= 0) {
                return (items.get(pos));
            } else {
                return (null);
            }
        }
    }

    @Override
    public void addListDataListener(ListDataListener p_listener) {
        listeners.add(p_listener);
    }

    @Override
    public void removeListDataListener(ListDataListener p_listener) {
        listeners.removeIdentity(p_listener);
    }
}
