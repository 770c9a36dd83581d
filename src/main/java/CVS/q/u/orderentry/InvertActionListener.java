/*
 * Reacts to the dialog's invert button by asking the dialog's strategy list to refresh its
 * selection; the command string is not used.
 */
package CVS.q.u.orderentry;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;

class InvertActionListener implements StringActionListener
{
    final ProductSelectionDialog dialog;

    InvertActionListener(final ProductSelectionDialog psd)
    {
        
        dialog = Objects.<ProductSelectionDialog>requireNonNull(psd);
    }

    @Override
    public void actionPerformed(String command)
    {
        dialog.strategyList.refreshSelection();
    }
}
