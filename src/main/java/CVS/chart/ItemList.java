package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Wraps a list of named items into item entries
 * 
 */
public class ItemList extends LifecycleObject {

    /**
     * One ItemEntry per named item, in the same order as the source list.
     */
    private ObjectList items;


    /**
     * Constructs the item list
     * 
     * @param user The owning view
     * @param tabs The named items to wrap
     */
    ItemList(Box2 user, ObjectListView tabs) {
        super();

        Objects.requireNonNull(user);

        // Built once from the source list, so later changes to that list are not reflected here.
        this.items = new ObjectList(tabs.size());
        ItemEntry introspection;

        for (int i = 0; i < tabs.size(); i++) {
            introspection = new ItemEntry(this);
            // Every element must be a NamedItem, or this cast throws.
            introspection.setValue((NamedItem) tabs.get(i));
            this.items.add(introspection);
        }
    }


    /** {@inheritDoc} */
    @Override
    protected void release() {
        if (this.isReleased2()) {
            return;
        }

        // Entries are released before the backing list.
        for (int i = 0; i < this.items.size(); i++) {
            ((ItemEntry) this.items.get(i)).release();
        }

        this.items.release();

        super.release();
    }


    /**
     * Returns the number of entries in this list
     */
    public int size() {
        return this.items.size();
    }


    /**
     * Returns the entry at the given index
     * 
     * @param index The index of the entry to return
     * 
     * @return The entry stored at <code>index</code>
     */
    public ItemEntry getItem(int index) {
        return (ItemEntry) this.items.get(index);
    }

}
