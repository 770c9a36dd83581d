/*
 * Keeps the frame's auto-arrange button in step with frame state events. Only events for the
 * currently active desktop change it, and only when its selection differs.
 */
package CVS.workspace;

import java.util.Objects;

class FrameStateToggleListener implements FrameStateListener2 {
   final WorkspacesFrame frame;

   FrameStateToggleListener(WorkspacesFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void onFrameStateChanged(boolean selected, WorkspaceDesktop desktop) {
      if (this.frame.workspacesPane.getActiveDesktop() == desktop && this.frame.autoArrangeButton.isSelected2() != selected) {
         this.frame.autoArrangeButton.setSelected2(selected);
      }

   }
}
