/*
 * Mouse listener that, on each click it receives, asks the given WorkspacesPane to open its
 * context menu for that event, passing the pane itself.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class FrameMouseListener extends MouseListenerAdapter {
   FrameMouseListener(final WorkspacesPane frame) {
      this.frame = Objects.requireNonNull(frame);
   }

   @Override
   public void handleClicked(final MouseEvent event) {
      frame.openContextMenu(event, frame);
   }

   private final WorkspacesPane frame;
}
