package CVS.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BookMode;

/**
 * The OrderGroup holds items that are all of the same book mode
 * type, so that they can be sent as one group.
 */

class OrderGroup extends LifecycleObject
{
    /**
     * The key associated with this group
     */
    private BookMode key;

    /**
     * The requests that are associated with this group
     */
    private ObjectList items;

    /**
     * The symbols of the requests in this group
     */
    private ObjectList results;

    /**
     * Construct a new OrderGroup
     *
     * @param owner
     * @param key
     */
    public OrderGroup(DomCache owner, BookMode key)
    {
        // The owner is not stored.
        super();

        this.key = key;
    }

    /**
     * Release all of the resources owned by the group
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // Either list may never have been created if no item was added.
        if (items != null)
            items.release();
        if (results != null)
            results.release();

        super.release();
    }

    /**
     * @return the book mode associated with this group
     */
    public BookMode getKey()
    {
        return key;
    }

    /**
     * @return a view for the symbols, or null if there are none
     */
    public ObjectListView getResults()
    {
        // Returns null, not an empty view, when nothing was added.
        return results == null ? null : results.getView();
    }

    /**
     * Adds a new request to the group
     *
     * @param req
     */
    public void addItem(Request req)
    {
        // Lists are created lazily on the first add, so an empty group holds none.
        if (items == null)
        {
            synchronized (this)
            {
                if (items == null)
                    items = new ObjectList();
            }
        }

        // Items and results are appended in step, so index i in both refers to the same request.
        items.add(req);

        if (results == null)
        {
            synchronized (this)
            {
                if (results == null)
                    results = new ObjectList();
            }
        }

        results.add(req.getSymbol());
    }

    /**
     * @return the number of items in this group
     */
    public int size()
    {
        // Returns 0 until the first add.
        return items == null ? 0 : items.size();
    }

    /**
     * Gets an item out of the group
     *
     * @param i
     * @return the item
     */
    public Request getItem(int i)
    {
        // Valid only after at least one add, since items starts as null.
        return (Request)items.get(i);
    }
}
