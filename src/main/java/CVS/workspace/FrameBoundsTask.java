/*
 * Places and shows an ExternalFrame2 by a WindowPlacement's alignment and maximized flag. The
 * result is written into frameBounds in place and then applied. frameBounds gives the size of the
 * area to place in, and parentBounds gives its origin. LEFT and RIGHT fill or center on a half of
 * the area, CENTER centers the placement size or maximizes, and a null placement or any other
 * alignment only resets the normal state. Any failure is reported and skips making the frame
 * visible.
 */
package CVS.workspace;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import java.awt.Rectangle;
import java.util.Objects;
import javax.swing.JFrame;

class FrameBoundsTask extends RunnableTask {

    /**
     * May be null; then the alignment is null and maximized is false.
     */
    final WindowPlacement placement;

    /**
     * Changed by execute, so the caller's rectangle ends up holding the applied bounds.
     */
    final Rectangle frameBounds;
    final Rectangle parentBounds;
    final ExternalFrame2 owner;

    FrameBoundsTask(ExternalFrame2 owner, WindowPlacement placement, Rectangle frameBounds, Rectangle parentBounds) {
        this.placement = placement;
        this.frameBounds = frameBounds;
        this.parentBounds = parentBounds;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        try {
            Alignment align = placement != null ? placement.getAlignment() : null;
            boolean maximized = placement != null ? placement.isMaximized() : false;

            if(align == Alignment.LEFT) {
                //left;
                owner.setExtendedState(JFrame.NORMAL);
                if(maximized) {
                    // Keeps x, y and height and halves the width: a width of 1600 becomes 800 at
                    // the same x.
                    frameBounds.width = frameBounds.width >> 1;
                } else {
                    // Centers the placement size in an area of frameBounds' size at the parent
                    // origin, then shifts left by half the new width. Area 1600x900 at 0,0 with
                    // size 800x600 gives x 400 and y 150, then x 0.
                    frameBounds.x = parentBounds.x + ((frameBounds.width - placement.getSize().width) >> 1);
                    frameBounds.y = parentBounds.y + ((frameBounds.height - placement.getSize().height) >> 1);
                    frameBounds.width = placement.getSize().width;
                    frameBounds.height = placement.getSize().height;
                    frameBounds.x -= frameBounds.width >> 1;
                }
                owner.setBounds(frameBounds);
            } else if(align == Alignment.RIGHT) {
                //right;
                owner.setExtendedState(JFrame.NORMAL);
                if(maximized) {
                    // Width is reduced by the offset of the new x from parent.x:
                    // width 1600 gives x parent.x + 800, width 800.
                    frameBounds.x = parentBounds.x + (frameBounds.width >> 1);
                    frameBounds.width = frameBounds.width - (frameBounds.x - parentBounds.x);
                } else {
                    // Same centering, then shifted right: the 1600x900 area with 800x600 gives x
                    // 800, y 150. When the size exceeds the area, >> 1 rounds the negative offset
                    // down, as -101 >> 1 is -51.
                    frameBounds.x = parentBounds.x + ((frameBounds.width - placement.getSize().width) >> 1);
                    frameBounds.y = parentBounds.y + ((frameBounds.height - placement.getSize().height) >> 1);
                    frameBounds.width = placement.getSize().width;
                    frameBounds.height = placement.getSize().height;
                    frameBounds.x += frameBounds.width >> 1;
                }
                owner.setBounds(frameBounds);
            } else if(align == Alignment.CENTER) {
                //center;
                if(maximized) {
                    // Sets only the maximized state; frameBounds is not changed or applied.
                    owner.setExtendedState(JFrame.MAXIMIZED_BOTH);
                } else {
                    owner.setExtendedState(JFrame.NORMAL);
                    frameBounds.x = parentBounds.x + ((frameBounds.width - placement.getSize().width) >> 1);
                    frameBounds.y = parentBounds.y + ((frameBounds.height - placement.getSize().height) >> 1);
                    frameBounds.width = placement.getSize().width;
                    frameBounds.height = placement.getSize().height;
                    owner.setBounds(frameBounds);
                }
            } else {
                // Restores the normal state and keeps the current bounds.
                owner.setExtendedState(JFrame.NORMAL);
            }

            // Shown last, after the bounds are applied, and only if the frame is hidden.
            if(!owner.isVisible()) {
                owner.setVisible(true);
            }
        } catch(Throwable error) {
            ErrorReporter.report(error, getClass());
        }
    }


}
