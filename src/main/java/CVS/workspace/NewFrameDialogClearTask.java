/*
 * Task queued by NewFrameDialog3.destroy through SwingUtils.invokeLater; it removes all child
 * components from the dialog after its combos and buttons are disposed.
 */
package CVS.workspace;

import java.util.Objects;

class NewFrameDialogClearTask extends CVS.util.RunnableTask
{
    NewFrameDialogClearTask(NewFrameDialog3 parent)
    {
        super();
        this.dialog = Objects.requireNonNull(parent);
    }

    @Override
    public void execute()
    {
        this.dialog.removeAll();
    }

    final NewFrameDialog3 dialog;
}
