/*
 * Combo-box model backed by an ObjectList of StripOption items, with its own list of data
 * listeners. setItems replaces the whole list, selects the first item, then tells listeners what
 * changed. setSelectedItem only records the choice and fires nothing. clear releases both lists
 * and is called by StripSelectorPanel on destroy.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class StripOptionModel implements ComboBoxModel {
    private ObjectList items;
    private StripOption selected;
    private ObjectList listeners;

    public StripOptionModel(StripSelectorPanel owner) {
        Objects.requireNonNull(owner);
        items = new ObjectList(5);
        listeners = new ObjectList(1);
    }

    public void clear() {
        listeners.release();
        items.release();
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // Any item that is not a StripOption throws ClassCastException, and no listener is told of
        // the change.
        selected = (StripOption) anItem;
    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    public StripOption getItem(int index) {
        return (StripOption) items.get(index);
    }

    @Override
    public void addListDataListener(ListDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListDataListener(ListDataListener listener) {
        // Removal compares by identity, so an equal but different listener object stays
        // registered.
        listeners.removeIdentity(listener);
    }

    /**
     * Replaces every item and selects the first one. It first fires a removed or added event for
     * the size difference, then contents-changed over the overlap. For example, going from 5 to 3
     * fires removed (3, 4) and then changed (0, 2).
     */
    public void setItems(ObjectListView entries) {
        int oldSize = items.size();
        items.clear();
        items.addAll(entries);
        // The first item becomes selected without any selection event.
        selected = (StripOption) items.first();
        int newSize = items.size();
        if (oldSize > newSize) {
            ListDataEvent evt = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, newSize, oldSize - 1);
            for (int i = 0; i < listeners.size(); i++) {
                ((ListDataListener) listeners.get(i)).intervalRemoved(evt);
            }
        } else if (oldSize < newSize) {
            // Example: going from 2 to 5 items fires added (2, 4), then changed (0, 1).
            ListDataEvent evt = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, oldSize, newSize - 1);
            for (int i = 0; i < listeners.size(); i++) {
                ((ListDataListener) listeners.get(i)).intervalAdded(evt);
            }
        }
        // at this point it makes sense that entire list contents may have changed
        int minSize = Math.min(oldSize, newSize);
        // When the old or the new list is empty, the overlap is zero and only the added or removed
        // event is sent.
        if (minSize > 0) {
            ListDataEvent evt = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, minSize - 1);
            for (int i = 0; i < listeners.size(); i++) {
                ((ListDataListener) listeners.get(i)).contentsChanged(evt);
            }
        }
    }

    @Override
    public Object getElementAt(int index) {
        return getItem(index);
    }
}
