/*
 * Swing action that turns menu and keyboard commands about workspaces and frames into calls on the
 * right window. It stores its command, description, mnemonic and accelerator as action values and
 * dispatches on the command string when fired. Creation goes to the main workspaces frame, and
 * editing commands go to whichever of that frame or the external workspaces is active. The
 * remaining commands open the selection window, save a template or save a static workspace. Any
 * throwable is reported rather than propagated.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class WorkspaceAction extends AbstractAction {
   public WorkspaceAction(final WorkspacesPane frame, final String name,
                          final ImageIcon icon, final String description,
                          final Integer mnemonic, final String command,
                          final KeyStroke accelerator) {
      super(name, icon);
      this.frame = Objects.requireNonNull(frame);
      putValue(Action.ACTION_COMMAND_KEY, command);
      putValue(SHORT_DESCRIPTION, description);
      putValue(Action.MNEMONIC_KEY, mnemonic);
      putValue(Action.ACCELERATOR_KEY, accelerator);
   }


   @Override
   public void actionPerformed(final ActionEvent e) {
      try {

         final String command = e.getActionCommand();
         // New Workspace goes to the main workspaces frame whether or not that frame is active.
         if (command.equals("New Workspace")) {
            CVSApplication.getInstance().getWorkspacesFrame().processAction(
               command);
         } else if (command.equals("Rename Workspace") ||
                    command.equals("Externalize Workspace") ||
                    command.equals("Internalize Workspace") ||
                    command.equals("Delete Workspace") ||
                    command.equals("New Frame") ||
                    command.equals("Rename Frame") ||
                    command.equals("Delete Other Workspaces") ||
                    command.equals("Delete Workspaces To Left") ||
                    command.equals("Delete Workspaces To Right") ||
                    command.equals("Delete Frame")) {
            final WorkspacesFrame workspacesFrame =
               CVSApplication.getInstance().getWorkspacesFrame();
            // When the main frame is missing or inactive, the first active external workspace in
            // list order gets the command; if none is active, the command is dropped.
            if (workspacesFrame == null || !workspacesFrame.isActive()) {
               for (final Iterator iterator = frame.externalWorkspaces
                  .iterator(); iterator.hasNext(); ) {
                  final ExternalWorkspace externalWorkspace =
                     (ExternalWorkspace) iterator.next();
                  if (externalWorkspace.isActive()) {
                     externalWorkspace.handleAction(command);
                     return;
                  }
               }
            } else {
               workspacesFrame.processAction(command);
            }

         }

         else if (command == "Show Workspaces Window") {
            final WorkspaceSelectWindow selectWindow =
               new WorkspaceSelectWindow(frame);
            // The select window is owned by the main workspaces frame. It is modal, so it is
            // released once the user closed it.
            selectWindow.showPopupOnTop(CVSApplication.getInstance().getWorkspacesFrame(),
               true);
            selectWindow.release();
         } else if (command == "Save Workspace Template") {
            frame.applyTemplate();
         } else if (command == "Save Static Workspace") {
            final WorkspaceDesktop desktop = frame.getActiveWorkspace();
            // Only these two desktop kinds are saved; for any other desktop, including null,
            // nothing happens.
            if (desktop instanceof QuoteMonitorWindow || desktop instanceof WorkspaceDesktop2)
               desktop.saveSettings(null);
         }
      } catch (final Throwable t) {
         // Errors, including a null command or a missing workspaces frame, are reported here and
         // never reach the Swing caller.
         ErrorReporter.report(t, getClass());
      }
   }

   private final WorkspacesPane frame;
}
