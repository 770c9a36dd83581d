/*
 * Keeps the frame's show-titlebars button in step with frame state updates. Only updates for the
 * active desktop change it, and only when its selection differs.
 */
package CVS.workspace;

import java.util.Objects;

class FrameStateToggleObserver implements FrameStateObserver {
   final WorkspacesFrame frame;

   FrameStateToggleObserver(WorkspacesFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void onFrameStateUpdated(boolean selected, WorkspaceDesktop desktop) {
      if (this.frame.workspacesPane.getActiveDesktop() == desktop && this.frame.showTitlebarsButton.isSelected2() != selected) {
         this.frame.showTitlebarsButton.setSelected2(selected);
      }

   }
}
