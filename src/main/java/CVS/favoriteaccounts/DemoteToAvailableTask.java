/*
 * Bulk operation behind FavoritesDialog.moveAllRight. prepare starts the controller's operation.
 * doWork adds the available list's shown items to availableAccounts and takes them out of
 * favoriteAccounts. complete ends the operation and, unless cancelled, runs the base panel's
 * move-all-right so the shown lists follow.
 */
package CVS.favoriteaccounts;

import CVS.util.LargeOperation;

import java.util.Iterator;
import java.util.Objects;

class DemoteToAvailableTask extends LargeOperation
{
    final FavoritesDialog dialog;

    DemoteToAvailableTask(FavoritesDialog dlg)
    {
        super();
        Objects.requireNonNull(dlg);
        dialog = dlg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doWork()
    {
        // Appends every shown item without checking whether it is already in availableAccounts.
        dialog.availableAccounts.addAll(dialog.availableItems);

        // While filtering, only the shown matches leave favoriteAccounts, one at a time, and a
        // cancel stops the loop early. Unfiltered, the shown items are the whole backing list, so
        // it is cleared.
        if (dialog.filterActive)
        {
            AccountItem item;

            for (Iterator it = dialog.availableItems.iterator(); it.hasNext();)
            {
                item = (AccountItem)it.next();
                dialog.favoriteAccounts.remove(item);

                if (dialog.owner.cancelled)
                {
                    break;
                }
            }
        } else
        {
            dialog.favoriteAccounts.clear();
        }
    }  // end : doWork()

    @Override
    public void prepare()
    {
        dialog.owner.beginOperation();
    }

    @Override
    public void complete()
    {
        dialog.owner.endOperation();
        // The backing lists are already changed at this point; cancelling only skips updating the
        // shown lists.
        if (!dialog.owner.cancelled)
            dialog.baseMoveAllRight();
    }

} // end : DemoteToAvailableTask
