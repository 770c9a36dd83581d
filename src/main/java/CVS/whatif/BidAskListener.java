package CVS.whatif;

import CVS.ComponentsV2.listener.PropertyListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Multi-select list of the positions editor. It shows the items it is given, and tells its
 * property listeners, under its name, whenever the user changes the selection.
 */
class BidAskListener extends JList implements ListSelectionListener {

    private final DefaultListModel items = new DefaultListModel();
    private final ObjectList listeners = new ObjectList(1);
    // Set while the selection is changed from code, so only user changes are reported.
    private boolean adjusting = false;

    BidAskListener(String name) {
        setName(name);
        setModel(this.items);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        addListSelectionListener(this);
    }

    public void dispose() {
        removeListSelectionListener(this);
        this.listeners.release();
        this.items.clear();
    }

    public void addListener(PropertyListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(PropertyListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Replaces the shown items; null empties the list. The selection is cleared.
     */
    public void setItems(ObjectListView newItems) {
        this.adjusting = true;
        try {
            clearSelection();
            this.items.clear();
            if (newItems != null) {
                for (int i = 0; i < newItems.size(); i++) {
                    this.items.addElement(newItems.get(i));
                }
            }
        } finally {
            this.adjusting = false;
        }
    }

    /**
     * Selects the given items that the list shows; null clears the selection.
     */
    public void setSelection(ObjectListView selection) {
        this.adjusting = true;
        try {
            clearSelection();
            if (selection != null) {
                for (int i = 0; i < selection.size(); i++) {
                    int index = this.items.indexOf(selection.get(i));
                    if (index >= 0) {
                        addSelectionInterval(index, index);
                    }
                }
            }
        } finally {
            this.adjusting = false;
        }
    }

    /**
     * The selected items, in list order.
     */
    public ObjectListView getSelection() {
        ObjectList selected = new ObjectList();
        for (Object item : getSelectedValuesList()) {
            selected.add(item);
        }
        return selected.getView();
    }

    public ObjectListView getSelectedItems() {
        return getSelection();
    }

    public void applyFont(java.awt.Font font) {
        setFont(font);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (this.adjusting || e.getValueIsAdjusting()) {
            return;
        }
        ObjectListView selection = getSelection();
        for (int i = 0; i < this.listeners.size(); i++) {
            try {
                ((PropertyListener) this.listeners.get(i)).onPropertyChanged(getName(), selection);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "positions list selection");
            }
        }
    }
}
