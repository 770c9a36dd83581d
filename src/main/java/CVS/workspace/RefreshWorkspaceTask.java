/*
 * Scheduled task that returns focus to the content of the active desktop's selected frame, but
 * only while the main workspaces frame is active.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshWorkspaceTask extends ScheduledTask {

   RefreshWorkspaceTask(WorkspacesPane frame) {
      this.frame = Objects.requireNonNull(frame);
   }

   @Override
   public void execute() {
      try {
         // A null anywhere along this chain is caught, and the run then does nothing.
         if (CVSApplication.getInstance().getWorkspacesFrame().isActive())
            frame.getActiveDesktop().getSelectedContentFrame().getContent()
               .restoreFocus();
      } catch (final NullPointerException ignored) {
      }

   }

   private final WorkspacesPane frame;

}
