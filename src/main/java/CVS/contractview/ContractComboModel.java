/*
 * Swing combo box model that holds ContractItem entries and the current selection for
 * ContractComboPanel. setItems replaces the whole list in one step, chooses a default selection,
 * and then fires removed or added events for the size difference followed by a contents-changed
 * event for the overlapping range. Listeners are kept in an ObjectList and removed by identity.
 * clear releases both lists when the owning panel is destroyed.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ContractComboModel implements ComboBoxModel {
    private CVS.collections.ObjectList items;
    private ContractItem selected;
    private CVS.collections.ObjectList listeners;


    /**
     * The panel argument must be non-null; it is not stored.
     */
    public ContractComboModel(ContractComboPanel panel) {
        Objects.requireNonNull(panel);
        this.items = new CVS.collections.ObjectList(5);
        this.listeners = new CVS.collections.ObjectList(1);
    }

    /**
     * Called from ContractComboPanel.destroy; after this the model should not be used again.
     */
    public void clear() {
        listeners.release();
        items.release();
    }

    @Override
    public void setSelectedItem(Object item) {
        this.selected = (ContractItem) item;
    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    public ContractItem getItemAt(int index) {
        return (ContractItem) items.get(index);
    }

    @Override
    public void addListDataListener(ListDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListDataListener(ListDataListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Replaces all items, picks a selection, then tells listeners what changed, using the old size
     * captured before the clear.
     */
    public void setItems(CVS.collections.ObjectListView newItems) {
        int size = items.size();
        items.clear();
        items.addAll(newItems);

        int newSize = items.size();

        // The default selection is the first new item whose contract equals its counterpart; if
        // none matches, the first item is used. Selection is set directly, without firing a list
        // event.
        selected = null;
        for (int i = 0; i < newItems.size(); i++) {
            ContractItem item = (ContractItem) newItems.get(i);
            if (item.getContract().equals(item.getCounterpart())) {
                selected = item;
                break;
            }
        }
        if (selected == null) {
            selected = (ContractItem) items.first();
        }

        // Only the size difference is reported as removed or added. Example: going from 5 to 3
        // items fires INTERVAL_REMOVED for 3..4; going from 2 to 4 fires INTERVAL_ADDED for 2..3.
        if (size > newSize) {
            ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, newSize, size - 1);
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener) listeners.get(i);
                listener.intervalRemoved(e);
            }
        } else if (size < newSize) {
            ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, size, newSize - 1);
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener) listeners.get(i);
                listener.intervalAdded(e);
            }
        }

        // The rows present both before and after are reported as changed. In the 5 to 3 example
        // this is 0..2; when either size is 0, no event is fired.
        int min = Math.min(size, newSize);
        if (min > 0) {
            ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, min - 1);
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener) listeners.get(i);
                listener.contentsChanged(e);
            }
        }
    }


    @Override
    public Object getElementAt(int index) {
        return getItemAt(index);
    }
}
