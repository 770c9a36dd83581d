/*
 * Bulk operation behind FavoritesDialog.moveAllLeft. It moves every favorite from the displayed
 * side to the available side and leaves non-favorites where they are. It works on copies of the
 * shown lists and writes them back only if not cancelled. complete then ends the controller's
 * operation and pushes the new contents into both list models.
 */
package CVS.favoriteaccounts;

import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class PromoteFavoritesTask extends LargeOperation
{

    final FavoritesDialog dialog;


    PromoteFavoritesTask(FavoritesDialog dlg)
    {
        super();
        Objects.requireNonNull(dlg);
        dialog = dlg;
    }

    @Override
    public void prepare()
    {
        dialog.owner.beginOperation();
    }

    @Override
    public void doWork()
    {

        AccountItem item;

        try
        {

            int i = 0;
            // Working copies, so the shown lists are replaced only at the end and stay untouched
            // if the run is cancelled.
            List lAvailItems = new ArrayList(dialog.availableItems.size());
            lAvailItems.addAll(dialog.availableItems);

            List lDispItems = new ArrayList(dialog.displayedItems.size());
            lDispItems.addAll(dialog.displayedItems);

            // The index advances only when an item stays, because a removal shifts the next item
            // into slot i. Example: [F, N, F] removes F at 0, keeps N (i becomes 1), then removes
            // F, leaving [N].
            while (i < lDispItems.size() && lDispItems.size() > 0 && !dialog.owner.cancelled)
            {
                item = (AccountItem)lDispItems.get(i);

                if (item.isFavorite())
                {

                    lDispItems.remove(item);
                    lAvailItems.add(item);
                    // The backing lists change item by item as the loop runs, even if a later
                    // cancel skips the write-back below.
                    dialog.availableAccounts.remove(item);
                    if (dialog.favoriteAccounts.indexOf(item) < 0){
                        dialog.favoriteAccounts.add(item);
                    }
                } else{
                    i++;
                }
            }

            if (!dialog.owner.cancelled)
            {
                dialog.availableItems.clear();
                dialog.availableItems.addAll(lAvailItems);
                lAvailItems.clear();

                dialog.displayedItems.clear();
                dialog.displayedItems.addAll(lDispItems);
                lDispItems.clear();
            }

        } catch (Throwable t)
        {
            // An error leaves the backing lists partly updated, and the shown lists are written
            // back only if the failure came after that step.
            ErrorReporter.report(t, this.getClass(), "exception removing items from displayed list for favorite accounts dialog");
        }

    } // end : doWork ()

    @Override
    public void complete()
    {
        dialog.owner.endOperation();
        if (!dialog.owner.cancelled)
        {
            // Each setListData fires a "model" change, which the dialog's listeners use to re-sync
            // the backing lists unless filtering or updates are off.
            dialog.availableList.setListData(dialog.availableItems);
            dialog.displayedList.setListData(dialog.displayedItems);
        }
    }  // end : complete ()

} // end : PromoteFavoritesTask ()
