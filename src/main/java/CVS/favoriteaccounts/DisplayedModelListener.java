/*
 * Listens for the displayed list's model being replaced. When that happens it copies the list's
 * shown items into the dialog's availableAccounts through confirmRequired. Like the available-list
 * listener, it skips while updates are disabled or a filter is active, so filtered models never
 * overwrite the full backing list.
 */
package CVS.favoriteaccounts;

import CVS.util.ErrorReporter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

class DisplayedModelListener implements PropertyChangeListener
{
    final FavoritesDialog dialog;

    DisplayedModelListener(FavoritesDialog dlg)
    {
        super();
        Objects.requireNonNull(dlg);
        dialog = dlg;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        try
        {
            if (!dialog.updatesEnabled || dialog.filterActive) return;
            dialog.confirmRequired();
        } catch (Throwable t)
        {
            // Errors are reported and not rethrown, so the triggering model change still
            // completes.
            ErrorReporter.report(t, this.getClass(), "exception for model change on displayed list for favorite accounts dialog");
        }
    }
} // end : DisplayedModelListener
