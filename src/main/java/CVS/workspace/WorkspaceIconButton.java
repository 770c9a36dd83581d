package CVS.workspace;

import CVS.ComponentsV2.toolbar.GradientButton;

import java.util.Objects;

import javax.swing.ImageIcon;

/**
 * Gradient button whose icons are always drawn through the frame's icon painter.
 */
class WorkspaceIconButton extends GradientButton {
   final WorkspacesFrame frame;

   public WorkspaceIconButton(WorkspacesFrame frame, String label, String command) {
      super(label, command);
      // The frame is stored before super() so an icon set during construction can use its painter.
      Objects.requireNonNull(frame);
      this.frame = frame;
      this.setAlternateRendering(true);
   }

   @Override
   public synchronized void setIcon(ImageIcon icon) {
      // A null icon is ignored, so the current icon cannot be cleared through this method.
      if (icon != null) {
         // Each non-null icon is wrapped anew with the frame's painter.
         PaintedImageIcon paintedIcon = new PaintedImageIcon(icon.getImage(), this.frame.numberPainter);
         super.setIcon(paintedIcon);
      }

   }
}
