package CVS.workspace;

import CVS.LifecycleObject;

import java.util.Iterator;

/**
 * Records the items removed from and added to a list, so callers can tell whether the final list
 * differs.
 */
class ListChangeTracker extends LifecycleObject
{
    /**
     * Creates a new tracker.
     */
    public ListChangeTracker()
    {
        super();
    }

    public void release()
    {
        if(isReleased2())
        {
            return;
        }

        // Both lists are released before the superclass.
        this.added.release();
        this.removed.release();

        super.release();
    }

    /**
     * Adds items to the list of added items.
     * 
     * @param items the items to add
     * @param index the index of the primary item
     */
    public void recordAdded(Iterator items, int index)
    {
        // Items are appended to earlier ones, while the index is overwritten. Both indices stay -1
        // until something is recorded.
        this.added.addAll(items);
        this.addedIndex = index;
    }

    /**
     * Marks that something has changed.
     */
    public void markChanged()
    {
        this.changed = true;
    }

    /**
     *  Adds items to the list of removed items.
     *
     *  @param items the items to add
     *  @param index the index of the primary item
     */
    public void recordRemoved(Iterator items, int index)
    {
        this.removed.addAll(items);
        this.removedIndex = index;
    }

    /**
     * Returns true if container has changed (that is, if something changed
     * and the new list of items selected is different from the removed list).
     * 
     * @return true if the container list has changed
     */
    public boolean hasChanges()
    {
        // Without markChanged() the result is false, whatever has been recorded.
        if(this.changed == false)
        {
            return false;
        }

        // Lists of different length always count as a change.
        if(this.added.size() != this.removed.size())
        {
            return true;
        }

        //compare order as well as contents!
        for(int i=0; i < this.added.size(); i++)
        {
            // Items are compared by identity and by position, so added [a, b] against removed [b,
            // a] counts as a change. Two empty lists count as no change.
            if(this.added.get(i) != this.removed.get(i))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an iterator over the current added items. 
     * 
     * @return iterator over the added items
     */
    public Iterator getAddedItems()
    {
        return this.added.iterator();
    }

    /**
     * Returns an iterator over the current removedList items.
     * 
     * @return iterator over the removedList items
     */
    public Iterator getRemovedItems()
    {
        return this.removed.iterator();
    }

    /**
     * Returns the index of the active item in the list.
     * 
     * @return the index of the active item in the list
     */
    public int getAddedIndex()
    {
        return this.addedIndex;
    }

    /**
     * Returns the index of the removed object in the list.
     * 
     * @return the index of the removed object in the list
     */
    public int getRemovedIndex()
    {
        return this.removedIndex;
    }

    /**
     * States whether something has changed.
     */
    private boolean changed;

    /**
     * State the index of the new added item in the list. 
     */
    private int addedIndex = -1;

    private int removedIndex = -1;

    /**
     * Contains the added items.
     */
    private CVS.collections.ObjectList added = new CVS.collections.ObjectList(0);

    /**
     * Contains the removed items.
     */
    private CVS.collections.ObjectList removed = new CVS.collections.ObjectList(0);
}
