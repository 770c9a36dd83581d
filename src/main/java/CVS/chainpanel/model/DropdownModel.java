package CVS.chainpanel.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Base class for dropdown models.
 * <p>
 * Holds the dropdown's title, its items and a selection
 * group, and notifies listeners about updates.
 * 
 * @see DropdownPad
 */
public class DropdownModel extends LifecycleObject implements ItemOwner
{
    // members
    //---------

    private String title;

    private SelectionGroup selection;

    private boolean expanded;

    private ObjectList items;

    private ObjectList listeners;

    // ctors & disposal
    //------------------

    public DropdownModel(String title, SelectionMode mode)
    {
        this.title = title;
        this.items = new ObjectList();
        this.listeners = new ObjectList(1);
        this.selection = new SelectionGroup(mode);
    }

    @Override
    public void release()
    {
        // Repeat calls are ignored. Items go first because clearItems() also clears the selection
        // group, which is released after that.
        if (this.isReleased2()) {
            return;
        }
        // dispose all items
        clearItems();  // disposes items as well

        // dispose selection group
        this.selection.release();

        // dispose other lists & resources
        this.listeners.release();
        this.items.release();

        // base class
        super.release();
    }


    // instance properties
    //---------------------

    public boolean isExpanded()
    {
        return this.expanded;
    }

    /**
     * DropdownButton.setEnabled() copies the button's enabled state into this flag.
     */
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public String getTitle()
    {
        return this.title;
    }

    public SelectionMode getSelectionList()
    {
        return this.selection.getMode();
    }

    // instance methods (item list)
    //------------------------------

    protected void addItem(Object value, String label, boolean selected)
    {
        // create a dropdown item
        DropdownItem2 item = new DropdownItem2(value, label, selected);

        // add item to owner's item list
        item.setOwner(this);
        // The owner is set before the item is added, so later setSelected() calls report back
        // through onItemSelected().
        this.items.add(item);

        // if selected, add to selection group
        if (selected) {
            // The constructor sets the flag directly and no owner callback fires, so the group is
            // updated here.
            this.selection.select(item);
        }
    }

    protected void clearItems()
    {
        // Holds the item list's monitor while items are detached and released. The selection is
        // cleared afterwards, outside the lock.
        synchronized (this.items) {

            for (int i = 0; i < this.items.size(); i++) {

                // get the item
                DropdownItem2 item = (DropdownItem2) this.items.get(i);
                // remove reference from item
                item.clearOwner(this);
                // dispose the object
                item.release();
            }

            // empty the item list
            this.items.clear();
        }

        // clear selection group
        this.selection.clearSelection();
    }

    // instance methods (item access)
    //--------------------------------

    public ObjectListView getItems()
    {
        return this.items.getView();
    }

    public ObjectListView getSelectedItems()
    {
        return this.selection.getSelected();
    }

    // instance methods (listeners & notification)
    //---------------------------------------------

    public void addListener(DropdownModelListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(DropdownModelListener listener)
    {
        this.listeners.removeIdentity(listener);
    }

    protected void notifyUpdateStarted()
    {
        try {
            // Listeners are called while this list's monitor is held. If one throws, the rest miss
            // this event.
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); i++) {

                    // get the listener
                    DropdownModelListener l =
                        (DropdownModelListener) this.listeners.get(i);

                    // notify the listener
                    l.onUpdateStarted();
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown model - notify update started");
        }
    }

    protected void notifyUpdateCompleted()
    {
        try {
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); i++) {

                    // get the listener
                    DropdownModelListener l =
                        (DropdownModelListener) this.listeners.get(i);

                    // notify the listener
                    l.onUpdateCompleted();
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown model - notify update completed");
        }
    }

    protected void notifyItemChanged(DropdownItem2 item)
    {
        try {
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); i++) {

                    // get the listener
                    DropdownModelListener l =
                        (DropdownModelListener) this.listeners.get(i);

                    // notify the listener
                    l.onItemChanged(item);
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown model - notify update started");
        }
    }

    // instance methods (ItemOwner)
    //------------------------------

    @Override
    public void onItemSelected(DropdownItem2 item)
    {
        try {
            // Called by an item after its flag has changed. The group follows the item's new
            // state, and then listeners are told.
            if (item.isSelected()) {
                this.selection.select(item);
            }
            else {
                this.selection.deselect(item);
            }
            notifyItemChanged(item);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown model - event: selection changed");
        }
    }

    // instance methods (overrideable)
    //---------------------------------

    /**
     * Asynchronously loads the models items.
     * <p>
     * This method schedules a load task to be run on
     * the context registered under name "PL".
     * 
     * @param request the data request passed to the load
     */
    protected void loadItems(Contract request)
    {
        // ModelSelectTask's constructor fires notifyUpdateStarted() on the calling thread before
        // the task is submitted. onLoadComplete() and notifyUpdateCompleted() run later on the
        // "PL" context.
        ContextRegistry.getOrCreateInstance()
            .getContext("PL")
                .submit(new ModelSelectTask(this, request));
    }

    /**
     * Loads the view model's items; run by the task
     * scheduled in {@code loadItems}.
     * <p>
     * By default it does nothing.
     * 
     * @param request the data request, for initializing
     *            the view model
     */
    protected void onLoadComplete(Contract request)
    {
    }

}
