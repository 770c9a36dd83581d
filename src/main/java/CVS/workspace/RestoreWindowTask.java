/*
 * Task that repaints a desktop panel, then shows an external window maximized and reports it to
 * ExternalFrameManager2 as externalized.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.awt.Frame;
import java.util.Objects;

class RestoreWindowTask extends RunnableTask {
   RestoreWindowTask(final WorkspacesPane frame,
                     final WorkspaceDesktop panel,
                     final ExternalFrame2 window) {
      this.panel = panel;
      this.window = window;
      Objects.requireNonNull(frame);
   }

   @Override
   public void execute() {
      panel.repaint();
      // The state is set before showing, so the window first appears maximized.
      window.setExtendedState(Frame.MAXIMIZED_BOTH);
      window.setVisible(true);
      ExternalFrameManager2.getInstance().onFrameExternalized(window);
   }

   private final WorkspaceDesktop panel;
   private final ExternalFrame2 window;
}
