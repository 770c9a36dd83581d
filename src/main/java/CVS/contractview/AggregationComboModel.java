package CVS.contractview;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import CVS.collections.ObjectList;
import CVS.quotes.BookMode;

/**
 * model for aggregation selection combo box
 */
class AggregationComboModel implements ComboBoxModel {


    final AggregationPanel panel;

    private ObjectList items;

    private AggregationItem selected;

    private ObjectList listeners;

    public AggregationComboModel(AggregationPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
        // Sized for the three aggregation modes that rebuild adds.
        items = new ObjectList(3);
        listeners = new ObjectList(1);
    }

    public void release() {
        listeners.release();
        items.release();
    }

    /**
     * set selected item
     *
     * @param item the item to select
     */
    @Override
    public void setSelectedItem(Object item) {
        // Any object that is not an AggregationItem throws ClassCastException. No data event is
        // fired.
        selected = (AggregationItem) item;
    }

    /**
     * @return the selection.
     */
    @Override
    public Object getSelectedItem() {
        return selected;
    }

    /**
     * @return list data element count
     */
    @Override
    public int getSize() {
        return items.size();
    }

    /**
     * return indexed item
     *
     * @param index of the selection to get
     */
    public AggregationItem getItem(int index) {
        return (AggregationItem) items.get(index);
    }

    /**
     * add a data listener to this list model
     * @param l listener to add
     */
    @Override
    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    /**
     * remove a data listener from this list model
     * @param l listener to remove
     */
    @Override
    public void removeListDataListener(ListDataListener l) {
        listeners.removeIdentity(l);
    }

    /**
     * fill the combo model with the aggregation modes
     */
    public void rebuild() {
        // Taken before clear so the events below can compare the old and new sizes.
        int prevSz = items.size();

        // rebuild the list of items
        items.clear();
        items.add(new AggregationItem(panel, BookMode.COMBINED, "Combined"));
        items.add(new AggregationItem(panel, BookMode.IMPLIED, "Implied"));
        items.add(new AggregationItem(panel, BookMode.OUTRIGHT, "Outright"));

        int newSz = items.size();

        // Every rebuild resets the selection to the first item, "Combined".
        selected = (AggregationItem) items.first();

        ListDataEvent event;

        // On the first call, prevSz is 0 and newSz is 3, so only an added event from 0 to 2 is
        // fired.
        if (prevSz  > newSz) {
            event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, newSz, prevSz - 1);
            for (int i = 0; i < listeners.size(); i++)
                ((ListDataListener) listeners.get(i)).intervalRemoved(event);
        } else if (prevSz < newSz) {
            event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, prevSz, newSz - 1);
            for (int i = 0; i < listeners.size(); i++)
                ((ListDataListener) listeners.get(i)).intervalAdded(event);
        }

        // On later calls both sizes are 3, so only a contents-changed event from 0 to 2 is fired.
        int contentsChanged = Math.min(prevSz, newSz);
        if (contentsChanged > 0) {
            event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, contentsChanged - 1);
            for (int i = 0; i < listeners.size(); i++)
                ((ListDataListener) listeners.get(i)).contentsChanged(event);
        }
    }

    @Override
    public Object getElementAt(int index) {
        // Indexes run from 0 to getSize() - 1.
        return getItem(index);
    }
}
