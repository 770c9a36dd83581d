/*
 * Dual-list panel for choosing favorite accounts. The base panel shows availableItems in
 * availableList and displayedItems in displayedList. This class keeps full backing copies:
 * favoriteAccounts behind the available side and availableAccounts behind the displayed side. A
 * name filter can narrow the shown lists and later restore them from these copies. Model listeners
 * re-sync the copies when a list model is replaced outside filtering, and single moves update them
 * directly. Bulk moves run later as LargeOperation tasks bracketed by the controller's
 * beginOperation and endOperation.
 */
package CVS.favoriteaccounts;

import CVS.ComponentsV2.DualListPanel;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

class FavoritesDialog extends DualListPanel
{
    final AccountController owner;

    /**
     * Full contents behind availableList. Filtering narrows availableItems but not this list, and
     * fireAllItemsAdded restores the shown list from it.
     */
    final List favoriteAccounts;

    /**
     * Full contents behind displayedList; getDisplayedItems returns a copy of it.
     */
    final List availableAccounts;

    /**
     * Turned off while handleAction installs filtered models, so the model listeners do not copy
     * partial lists into the backing collections.
     */
    volatile boolean updatesEnabled = true;

    /**
     * True from a successful filter until a blank filter restores the lists. While set, the
     * listeners skip syncing and the move methods update the backing lists themselves.
     */
    volatile boolean filterActive = false;

    FavoritesDialog(AccountController cntrl, Vector available, Vector preselected, int maxRightWidth, int maxHeight, boolean bUseSort)
    {
        super(available, preselected, maxRightWidth, maxHeight, bUseSort);
        Objects.requireNonNull(cntrl);
        owner = cntrl;

        this.setDisplayedTitle(Messages.getMessage("OrderEntry", "Favorite Accounts"));
        this.setAvailableTitle(Messages.getMessage("OrderEntry", "Available Accounts"));

        this.setSortKeys(new AccountItemComparator(this));

        // One renderer instance serves both lists.
        AccountCellRenderer r = new AccountCellRenderer(cntrl);

        this.setDisplayedRenderer(r);
        this.setAvailableRenderer(r);

        // Copies the vectors, so later changes here do not alter the caller's vectors.
        favoriteAccounts = new ArrayList(preselected.size());
        favoriteAccounts.addAll(preselected);
        availableAccounts = new ArrayList(available.size());
        availableAccounts.addAll(available);

        // Registered last, after the backing lists exist, because the listeners read them on every
        // "model" change, including those from setListData.
        availableList.addPropertyChangeListener("model", new AvailableModelListener(this));
        displayedList.addPropertyChangeListener("model", new DisplayedModelListener(this));

    } // end : FavoritesDialog ()

    @Override
    public void cleanup()
    {
        // When canClose reports true, nothing is released or cleared and super.cleanup is not
        // called.
        if (this.canClose())
            return;


        // The same item can sit in several of these collections; AccountItem.release ignores
        // repeat calls.
        if (favoriteAccounts != null)
        {
            for(Iterator it = favoriteAccounts.iterator(); it.hasNext();){
                ((AccountItem)it.next()).release();
            }
            favoriteAccounts.clear();
        }

        if (availableAccounts != null)
        {
            for(Iterator it = availableAccounts.iterator(); it.hasNext();){
                ((AccountItem)it.next()).release();
            }

            availableAccounts.clear();
        }

        if (availableItems != null)
        {
            for(Iterator it = availableItems.iterator(); it.hasNext();){
                ((AccountItem)it.next()).release();
            }

            availableItems.clear();
        }

        if (displayedItems != null)
        {
            for(Iterator it = displayedItems.iterator(); it.hasNext();){
                ((AccountItem)it.next()).release();
            }

            displayedItems.clear();
        }

        // release the lists
        super.cleanup();
    }

    /**
     * Copies the shown items of the available list into favoriteAccounts.
     */
    final void buildLayout()
    {
        // Called by AvailableModelListener after the available list's model changes.
        if (favoriteAccounts != null)
        {
            favoriteAccounts.clear();

            if (availableItems != null)
                favoriteAccounts.addAll(availableItems);
        }
    }

    final void confirmRequired()
    {
        // Called by DisplayedModelListener after the displayed list's model changes.
        if (availableAccounts != null)
        {
            availableAccounts.clear();
            if (displayedItems != null)
                availableAccounts.addAll(displayedItems);
        }
    }

    /**
     * Restores both lists from the backing collections, keeping the selections.
     */
    private void fireAllItemsAdded()
    {
        try
        {
            // Each selection is read before its list data is replaced and reapplied afterwards, so
            // the user keeps the selected item when it is still present.
            AccountItem avi = (AccountItem)availableList.getSelectedValue();
            availableItems.clear();
            if (favoriteAccounts != null)
                availableItems.addAll(favoriteAccounts);
            AccountItem di = (AccountItem)displayedList.getSelectedValue();
            displayedItems.clear();
            if (availableAccounts != null)
                displayedItems.addAll(availableAccounts);
            if (availableItems != null)
            {
                availableList.setListData(availableItems);
                availableList.setSelectedValue(avi, true);
            }

            if (displayedItems != null)
            {
                displayedList.setListData(displayedItems);
                displayedList.setSelectedValue(di, true);
            }
        } catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "exception while restoringData for favorite accounts dialog");
        }

        // Turns reordering back on; handleAction turns it off while filtering.
        setReorderState(true, null);
        this.validate();
    } // end : fireAllItemsAdded ()

    @Override
    @SuppressWarnings("unchecked")
    protected void moveAllLeft()
    {

        // An empty displayed side returns immediately; otherwise the bulk move is deferred to a
        // PromoteFavoritesTask.
        if (displayedItems.size() == 0){
            return;
        }

        SwingUtils.invokeLater(new PromoteFavoritesTask(this));

    }  // end : moveAllLeft ();

    @Override
    @SuppressWarnings("unchecked")
    protected AccountItem moveRight()
    {
        if (availableItems.size() == 0){
            return null;
        }


        AccountItem returnValue = null;
        // The base panel performs the move and returns the moved item, or null if nothing moved.
        returnValue = (AccountItem)super.moveRight();

        if (returnValue != null)
        {
            // move into accounts, if not currently there
            favoriteAccounts.remove(returnValue);
            // The add-if-absent check keeps availableAccounts free of duplicates from this path.
            if (availableAccounts.indexOf(returnValue) < 0)
                availableAccounts.add(returnValue);
        }

        return returnValue;
    }  // end : moveRight ();

    @Override
    @SuppressWarnings("unchecked")
    protected AccountItem moveLeft()
    {
        if (displayedItems.size() == 0){
            return null;
        }


        AccountItem returnValue = null;
        returnValue = (AccountItem)super.moveLeft();

        if (returnValue != null)
        {
            // A non-favorite moved left is dropped from the shown available list and from
            // availableAccounts and is not added to favoriteAccounts, so it leaves both backing
            // lists; only favorites are kept.
            if (!returnValue.isFavorite()){
                availableItems.remove(returnValue);
            }
            availableAccounts.remove(returnValue);
            if (favoriteAccounts.indexOf(returnValue) < 0 && returnValue.isFavorite())
                favoriteAccounts.add(returnValue);
        }

        return returnValue;
    }  // end : moveLeft ()

    // ----------------------------------------------------------------------------
    // MoveAllRight & MoveAllLeft:

    @Override
    @SuppressWarnings("unchecked")
    public void moveAllRight()
    {
        if(availableItems.size()==0){
            return;
        }

        // Deferred so the bulk change runs as a DemoteToAvailableTask with the controller's
        // operation bracketing.
        SwingUtils.invokeLater(new DemoteToAvailableTask(this));

    } // end : moveAllRight ()


    /** Moves an item to the top; while filtering the backing lists follow. */
    @Override
    @SuppressWarnings("unchecked")
    protected AccountItem moveToTop()
    {
        // While filtering, the item is placed first in availableAccounts so that restoring the
        // full lists keeps it at the top.
        AccountItem lastItem = (AccountItem)super.moveToTop();

        if (this.filterActive)
        {
            favoriteAccounts.remove(lastItem);
            availableAccounts.remove(lastItem);
            availableAccounts.add(0, lastItem);
        }

        return lastItem;
    }

    /**
     * Moves an item to the bottom; while filtering the backing lists follow.
     *
     * @return moved item
     */
    @SuppressWarnings("unchecked")
    protected AccountItem moveItemToAvailable(){
        // Same as moveToTop but appends, so the item ends up last in availableAccounts after a
        // restore.
        AccountItem lastItem = (AccountItem)super.moveToBottom();

        if (this.filterActive)
        {
            favoriteAccounts.remove(lastItem);
            availableAccounts.remove(lastItem);
            availableAccounts.add(lastItem);
        }

        return lastItem;
    }  // end : moveItemToAvailable ()

    @Override
    @SuppressWarnings("unchecked")
    public Vector getDisplayedItems()
    {
        // Returns null, not an empty vector, when there is nothing; removeNonFavorites checks for
        // this.
        if (availableAccounts.size() == 0){
            return null;
        }

        return new Vector(availableAccounts);
    } // end : getDisplayedItems ()

    @SuppressWarnings("unchecked")
    final void removeNonFavorites()
    {
        // Iterates a snapshot copy, so removeDisplayed can change the lists without disturbing
        // this loop.
        Vector items = this.getDisplayedItems();

        if (items != null && items.size() > 0)
        {
            AccountItem item;

            for (Iterator it = items.iterator(); it.hasNext(); )
            {
                item = (AccountItem)it.next();

                if (item != null && !item.isFavorite())
                    removeDisplayed(item);
            }
        }
    }

    /**
     * Filter based on name.
     *
     * @param name
     */
    final void handleAction(String name)
    {
        try
        {
            // Null or whitespace-only input restores the full lists first and then clears the
            // filter flag.
            if (name == null || (name != null && name.trim().length() == 0))
            {
                fireAllItemsAdded();
                filterActive = false;
                return;
            }

            // Disabled before any setListData, because each call fires a "model" change that the
            // listeners would otherwise copy into the backing lists.
            updatesEnabled = false;
            // Case-insensitive substring match on the display label: input "abc " becomes "ABC",
            // which matches "XABC@F1".
            String pat = name.toUpperCase().trim();

            Vector temp = new Vector();
            AccountItem item;

            for (Iterator it = favoriteAccounts.iterator(); it.hasNext();)
            {
                item = (AccountItem)it.next();

                if (item.toString().toUpperCase().contains(pat))
                    temp.addElement(item);
            }

            AccountItem sel = (AccountItem)availableList.getSelectedValue();
            availableItems.clear();
            availableItems.addAll(temp);

            availableList.setListData(temp);
            availableList.setSelectedValue(sel, true);
            temp = new Vector();

            for (Iterator it = availableAccounts.iterator(); it.hasNext();)
            {
                item = (AccountItem)it.next();

                if (item.toString().toUpperCase().contains(pat))
                    temp.addElement(item);
            }

            AccountItem sel2 = (AccountItem)displayedList.getSelectedValue();
            displayedItems.clear();
            displayedItems.addAll(temp);

            displayedList.setListData(temp);
            displayedList.setSelectedValue(sel2, true);


            // filterActive is set before updatesEnabled comes back on, so no listener call can see
            // updates enabled without the filter.
            filterActive = true;
            updatesEnabled = true;
            setReorderState(false, "Sort buttons disabled while filtering.");

            this.validate();
        } catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "exception filtering for (" + name + ")");
            // After a failure the full lists are restored, but filterActive keeps whatever value
            // it had.
            updatesEnabled = true;
            // resort original.
            fireAllItemsAdded();
        }
    }  // end : handleAction();

    @Override
    protected Object moveToBottom()
    {
        // Routes the base panel's move-to-bottom through moveItemToAvailable, so the backing lists
        // follow while filtering.
        return this.moveItemToAvailable();
    }

    /** Runs the base panel's move-all-right directly, without scheduling another task. */
    final void baseMoveAllRight()
    {
        super.moveAllRight();
    }


} // end : FavoritesDialog (class)
