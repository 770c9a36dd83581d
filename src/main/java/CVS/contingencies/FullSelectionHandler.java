/*
 * Tests every contingency as a LargeOperation. prepare pauses the contingency manager
 * unconditionally, locks the dialog and clears the selection of both lists, doWork runs
 * testAllContingencies, and complete resumes the manager and unlocks the dialog.
 */
package CVS.contingencies;

import CVS.contingency2.ContingencyManager;
import CVS.util.LargeOperation;

import java.util.Objects;

class FullSelectionHandler extends LargeOperation
{
    final ContingenciesDialog dialog;
    
    FullSelectionHandler(ContingenciesDialog dialog)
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
        // clear the visual selection of both lists
        dialog.contingenciesList.clearSelection();
        dialog.scenariosList.clearSelection();
    }
    
    @Override
    public void doWork()
    {
        dialog.testAllContingencies();
    }
    
    @Override
    public void complete()
    {
        ContingencyManager.getInstance().enable();
        dialog.enableControls();
        dialog.enableSelection();
    }
}
