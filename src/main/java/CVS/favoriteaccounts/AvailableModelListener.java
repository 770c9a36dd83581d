/*
 * Listens for the available list's model being replaced. When that happens it copies the list's
 * shown items into the dialog's favoriteAccounts through buildLayout. It does nothing while
 * updates are disabled or a filter is active, because the models installed by filtering hold only
 * matching items.
 */
package CVS.favoriteaccounts;

import CVS.util.ErrorReporter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

class AvailableModelListener implements PropertyChangeListener
{
    final FavoritesDialog dialog;

    AvailableModelListener(FavoritesDialog dlg)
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
            dialog.buildLayout();
        } catch (Throwable t)
        {
            // Errors are reported and not rethrown, so a failed sync cannot break the model change
            // that triggered it.
            ErrorReporter.report(t, this.getClass(), "exception for model change on available list for favorite accounts dialog");
        }
    }

} // end : AvailableModelListener
