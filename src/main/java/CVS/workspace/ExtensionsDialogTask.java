/*
 * Task that shows the extensions manager dialog over the given workspaces frame, passing the true
 * flag straight to showDialog.
 */
package CVS.workspace;

import CVS.ExtensionsManagerFacade;
import CVS.util.RunnableTask;

import java.util.Objects;

class ExtensionsDialogTask extends RunnableTask {
   final WorkspacesFrame frame;

   ExtensionsDialogTask(WorkspacesFrame frame) {
      super();
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void execute() {
      ExtensionsManagerFacade.getInstance().showDialog(this.frame, true);
   }
}
