/*
 * Tests the selected contingencies as a LargeOperation. prepare pauses the contingency manager,
 * locks the dialog and clears only the scenarios list's selection, leaving the contingencies
 * selection in place. doWork runs testSelectedContingencies, and complete resumes the manager and
 * unlocks the dialog.
 */
package CVS.contingencies;

import CVS.contingency2.ContingencyManager;
import CVS.util.LargeOperation;

import java.util.Objects;

class PartialSelectionHandler extends LargeOperation
{
    final ContingenciesDialog dialog;
    
    PartialSelectionHandler(ContingenciesDialog dialog)
    {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }
    
    @Override
    public void prepare()
    {
        ContingencyManager.getInstance().disable();
        dialog.disableControls();
        dialog.disableSelection();
        // clear the visual selection of the scenarios list
        dialog.scenariosList.clearSelection();
    }
    
    @Override
    public void doWork()
    {
        dialog.testSelectedContingencies();
    }
    
    @Override
    public void complete()
    {
        ContingencyManager.getInstance().enable();
        dialog.enableControls();
        dialog.enableSelection();
    }
}
