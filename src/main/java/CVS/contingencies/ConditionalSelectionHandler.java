/*
 * Runs the test of the selected scenarios as a LargeOperation. prepare locks the dialog's controls
 * and selection, doWork calls testSelectedScenarios, and complete unlocks them again. The
 * contingency manager is paused for the run only while the dialog's allowInteraction box is
 * unchecked.
 */
package CVS.contingencies;

import CVS.contingency2.ContingencyManager;
import CVS.util.LargeOperation;

import java.util.Objects;

class ConditionalSelectionHandler extends LargeOperation
{
    final ContingenciesDialog dialog;
    
    ConditionalSelectionHandler(ContingenciesDialog dialog)
    {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }
    
    @Override
    public void prepare()
    {
        if (!dialog.allowInteraction.isSelected()) {
            ContingencyManager.getInstance().disable();
        }
        dialog.disableControls();
        dialog.disableSelection();
    }
    
    @Override
    public void doWork() {
        dialog.testSelectedScenarios();
    }
    
    @Override
    public void complete() {
        if (!dialog.allowInteraction.isSelected()) {
            ContingencyManager.getInstance().enable();
        }
        dialog.enableControls();
        dialog.enableSelection();
    }
}
