package CVS.workspace;

import java.util.Objects;

/**
 * Keeps the frame state toggle in step with the current desktop.
 */
class FrameStateToggleListener implements FrameStateListener2 {
   final WorkspacesFrame frame;

   FrameStateToggleListener(WorkspacesFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void onFrameStateChanged(boolean selected, WorkspaceDesktop desktop) {
      // Events from other desktops are ignored; the toggle is set only when its state differs.
      if (this.frame.workspacesPanel.currentDesktop() == desktop && this.frame.frameStateToggle.isSelected2() != selected) {
         this.frame.frameStateToggle.setSelected2(selected);
      }

   }
}
