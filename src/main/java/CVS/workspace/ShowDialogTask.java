/*
 * Re-installs an ExternalFrame2's own content pane as opaque and validates the frame. Focus is
 * restored into the pane only when the frame is active. Does nothing once the frame is closed.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class ShowDialogTask extends RunnableTask {

    final ExternalFrame2 owner;

    ShowDialogTask(ExternalFrame2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        if(owner.closed) {
            return;
        }

        owner.contentPane.setOpaque(true);
        owner.setContentPane(owner.contentPane);
        owner.validate();

        if(owner.isActive()) {
            owner.contentPane.restoreFocus();
        }
    }

}
