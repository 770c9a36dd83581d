/*
 * Task that NewFrameDialog2.release queues through SwingUtils.invokeLater, so the dialog's
 * removeAll runs later, after its listeners are detached.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearDialogTask extends RunnableTask {
    final NewFrameDialog2 dialog;
    ClearDialogTask(NewFrameDialog2 dialog){
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        dialog.removeAll(); 
    }
};
