/*
 * Opens the change-contract-month window over the workspaces frame, giving it the frame's settings
 * store and workspaces pane. The change is launched only if the user applied it, and the window is
 * disposed either way.
 */
package CVS.workspace;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class ChangeContractTask extends RunnableTask {
   final WorkspacesFrame frame;

   ChangeContractTask(WorkspacesFrame frame) {
      super();
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void execute() {
      ChangeContractWindow changeWindow = new ChangeContractWindow(this.frame.settingsStore, this.frame.workspacesPane);
      changeWindow.showPopupTitled(this.frame, Messages.getMessage("MenuItems", "Change Contract Month"), true);
      if (changeWindow.isApplied()) {
         changeWindow.launchChange();
      }

      changeWindow.dispose();
   }
}
