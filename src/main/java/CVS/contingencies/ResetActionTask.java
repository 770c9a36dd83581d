/*
 * Task whose execute calls beginRun on the given dialog; a null dialog is rejected when the task
 * is built.
 */
package CVS.contingencies;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResetActionTask extends RunnableTask
{
    final ContingenciesDialog dialog;
    
    ResetActionTask(ContingenciesDialog panel)
    {
        Objects.requireNonNull(panel);
        dialog = panel;
    }
    
    @Override
    protected void execute()
    {
        dialog.beginRun();
    }
}
