/*
 * Selection model over a fixed copy of a list of ListItem objects. The constructor copies the
 * given view into its own ObjectList and selects the first entry. Selecting by item or by label
 * informs the ItemListener2 only when the selection really changes. The dirty flag and the sort
 * direction are only stored and reported, never applied to the list here, and release frees the
 * copy, after which item lookups cannot be used.
 */
package CVS.ui.overlay.menu;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.AbstractChart;

public class ItemList extends LifecycleObject {

    private SortDirection direction;
    private ObjectList model;

    private ListItem selectedItem;
    private boolean dirty;
    private ItemListener2 listener;

    public ItemList(ObjectListView items, ItemListener2 listener) {
        // DOWNWARDS is the default direction when none is given.
        this(items, listener, SortDirection.DOWNWARDS);
    }

    public ItemList(ObjectListView items, ItemListener2 listener, SortDirection direction) {
        this.direction = direction;
        this.listener = listener;

        // The copy is sized to the source count, so later changes to the source view do not reach
        // this list.
        this.model = new ObjectList(items.size());
        model.addAll(items);
        // The initial selection is the first item, and the listener is not told about it.
        selectedItem = (ListItem) items.first();
        dirty = false;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        model.release();
        model = null;
        selectedItem = null;
        super.release();
    }

    public boolean isDownwards() {
        return direction == SortDirection.DOWNWARDS;
    }

    public void notifyComponent(AbstractChart refresher) {
        listener.onComponentChanged(refresher);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setSelectedItem(ListItem item) {
        // Selection is checked by identity, so a different object with the same label still counts
        // as a change and notifies the listener.
        if(item == null || item == selectedItem) {
            return;
        }
        selectedItem = item;
        listener.onItemSelected(selectedItem);
    }

    public void selectByLabel(String label) {
        if(label == null) {
            return;
        }
        // Only the first item whose label matches is selected; with no match, the selection stays
        // as it was.
        for(int i = 0; i < model.size(); i++) {
            ListItem item = (ListItem) model.get(i);
            if (item.getLabel().equals(label)) {
                setSelectedItem(item);
                break;
            }
        }
    }

    public ListItem getSelectedItem() {
        return selectedItem;
    }

    public int getItemCount() {
        return model.size();
    }

    public ListItem getItemAt(int i) {
        // Returns null instead of throwing for any index outside zero to count minus one.
        if(i < 0 || i >= getItemCount()) {
            return null;
        }
        return (ListItem) model.get(i);
    }

    /**
     * Linear search that returns the first item with an equal label, or null; a null label matches
     * nothing here, because equals(null) is false.
     */
    public ListItem findItemByLabel(String label) {
        ListItem found = null;
        for(int i = 0; i < model.size(); i++) {
            ListItem it = (ListItem) model.get(i);
            if(it.getLabel().equals(label)) {
                found = it;
                break;
            }
        }
        return found;
    }

    public ObjectListView getOwner() {
        return model.getView();
    }

}
