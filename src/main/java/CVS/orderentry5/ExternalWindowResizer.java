/*
 * Grows an external workspace frame by the amend section's height when that section expands, and
 * shrinks it again on collapse. Frames of other types, and maximized frames, are left alone.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.workspace.MaximizedState;
import CVS.workspace.WorkspaceFrame;

import java.util.Objects;

class ExternalWindowResizer implements StringActionListener {
  /**
   * Set only when this listener grew the frame, so collapsing shrinks only a frame it enlarged.
   */
  private boolean resized;
  final OrderEntryPanel view;

  ExternalWindowResizer(OrderEntryPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
    resized = false;
  }

  @Override
  public void actionPerformed(String string) {
    WorkspaceFrame workspaceFrame = view.accountSource.getFrameReference();
    if (workspaceFrame == null) {
      return;
    }
    if (!workspaceFrame.getFrameType().equals("external")) {
      return;
    }
    if (workspaceFrame.getMaximizedState() == MaximizedState.MAXIMIZED_BOTH || workspaceFrame.getMaximizedState() == MaximizedState.MAXIMIZED_HEIGHT) {
      return;
    }
    int frameHeight = workspaceFrame.getSize().height;
    int extraHeight = view.amendCheckBox.getPanelSize().height;
    int screenHeight = ScreenHelper.getInstance().getUsableBounds(view.getGraphicsConfiguration()).height;
    int newHeight = 0;
    // Example: a frame of 600 with an extra 150 on a 1000-high screen grows to 750 and sets
    // resized; collapse goes back to 600. A frame of 900 would need 1050, so it is not grown, and
    // a later collapse leaves it alone.
    if (view.amendCheckBox.isExpanded()) {
      newHeight = frameHeight + extraHeight;
      if (newHeight < screenHeight) {
        workspaceFrame.setBounds(workspaceFrame.getX(), workspaceFrame.getY(), workspaceFrame.getSize().width, newHeight);
        resized = true;
      }
    } else {
      newHeight = frameHeight - extraHeight;
      if (resized) {
        workspaceFrame.setBounds(workspaceFrame.getX(), workspaceFrame.getY(), workspaceFrame.getSize().width, newHeight);
        resized = false;
      }
    }
  }
}
