/*
 * Task that calls reloadFrames on one workspace; its name, "Reload " plus the workspace name, is
 * built on each getName call.
 */
package CVS.workspace;

import CVS.util.Task;

import java.util.Objects;

class ReloadWorkspaceItem implements Task {

   public ReloadWorkspaceItem(WorkspacesPane frame, WorkspaceDesktop workspace) {
      Objects.requireNonNull(frame);
      this.workspace = workspace;
   }

   @Override
   public String getName() {
      return "Reload " + workspace.getWorkspaceName();
   }

   @Override
   public void execute() {
      workspace.reloadFrames();
   }

   private WorkspaceDesktop workspace;
}
