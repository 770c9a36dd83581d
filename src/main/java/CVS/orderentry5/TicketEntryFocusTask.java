/*
 * Task, posted later by TicketEntryContentPane.applyActionState, that brings the application's
 * workspaces frame to front when one exists.
 */
package CVS.orderentry5;

import CVS.CVSApplication;
import CVS.util.RunnableTask;
import CVS.workspace.WorkspacesFrame;

import java.util.Objects;

class TicketEntryFocusTask extends RunnableTask
{
  TicketEntryFocusTask(TicketEntryContentPane ticketPane)
  {
    Objects.requireNonNull(ticketPane);
  }

  @Override
  public void execute()
  {
    WorkspacesFrame workspacesFrame = CVSApplication.getInstance().getWorkspacesFrame();
    if (workspacesFrame != null)
      workspacesFrame.toFront();
  }
}
