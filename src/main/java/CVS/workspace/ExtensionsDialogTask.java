package CVS.workspace;

import CVS.ExtensionsManagerFacade;
import CVS.util.RunnableTask;

import java.util.Objects;

class ExtensionsDialogTask extends RunnableTask {
   final WorkspacesFrame frame;

   /**
    * A null frame fails here, before super() runs.
    */
   ExtensionsDialogTask(WorkspacesFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
      super();
   }

   @Override
   public void execute() {
      // The second argument is passed as true on every call.
      ExtensionsManagerFacade.getInstance().showDialog(this.frame, true);
   }
}
