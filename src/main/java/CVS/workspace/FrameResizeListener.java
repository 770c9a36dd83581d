/*
 * Keeps a WorkspacesPane's layout in step with its size on each resize.
 */
package CVS.workspace;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class FrameResizeListener extends ComponentAdapter {
   FrameResizeListener(final WorkspacesPane frame) {
      this.frame = Objects.requireNonNull(frame);
   }

   @Override
   public void componentResized(final ComponentEvent e) {
      frame.refreshLayout();
      // autoOpen suppresses one restore: when it is set, or when the pane isn't showing, the flag
      // is cleared instead, so the next visible resize restores the layout.
      if (frame.isShowing() && !frame.autoOpen)
         frame.restoreLayout();
      else
         frame.autoOpen = false;
      if (frame.getActiveDesktop() instanceof WorkspaceDesktop2 &&
          frame.getActiveDesktop().isDockingEnabled())
         frame.getActiveDesktop().arrangeIfAuto();

   }

   private final WorkspacesPane frame;
}
