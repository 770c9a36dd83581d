/*
 * When the strategies checkbox changes, enables or disables the strategy list and the invert
 * button together, reading the checkbox itself rather than the label and checked arguments.
 */
package CVS.q.u.orderentry;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

class InvertToggleListener implements CheckListener
{
    final ProductSelectionDialog dialog;

    InvertToggleListener(final ProductSelectionDialog psd)
    {
        
        dialog = Objects.<ProductSelectionDialog>requireNonNull(psd);
    }

    @Override
    public void checkPerformed(String label, boolean checked)
    {
        dialog.strategyList.setEnabled(dialog.strategiesCheck.isSelected());
        dialog.invertButton.setEnabled(dialog.strategiesCheck.isSelected());
    }

}
