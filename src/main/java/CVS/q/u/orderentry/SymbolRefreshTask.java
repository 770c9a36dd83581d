package CVS.q.u.orderentry;

import CVS.contract.Security;
import CVS.util.TimerTask;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Repeating task of the product selection dialog: when another symbol is chosen, refreshes the
 * strategy list for it on the event thread.
 */
class SymbolRefreshTask extends TimerTask
{
    final ProductSelectionDialog dialog;
    private Object shownSymbol;

    SymbolRefreshTask(ProductSelectionDialog psd)
    {
        dialog = Objects.<ProductSelectionDialog>requireNonNull(psd);
    }

    @Override
    public void execute()
    {
        SwingUtilities.invokeLater(this::refreshIfChanged);
    }

    private void refreshIfChanged()
    {
        if (isCancelled())
            return;

        Object selected = dialog.symbolCombo.getSelectedItem();
        // Only a chosen symbol is looked up; text typed into the editor is not a Security.
        if (selected instanceof Security && selected != shownSymbol)
        {
            shownSymbol = selected;
            dialog.refreshStrategies((Security) selected);
        }
    }

    void stop()
    {
        cancel();
    }
}
