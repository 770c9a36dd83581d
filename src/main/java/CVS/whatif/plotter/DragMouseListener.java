/*
 * Turns mouse events on the canvas into legend drags for its DragBoundsController: a left-button
 * press inside the legend starts a drag, drag events follow the pointer while the button is held,
 * and the release ends the drag. Moving the pointer into the legend also triggers a layout pass.
 */
package CVS.whatif.plotter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mouse listener that drags the legend box
 */
class DragMouseListener implements MouseListener, MouseMotionListener {
    /**
     * pressed is true only between a left press that landed on the legend and the matching left
     * release.
     */
    private boolean pressed;
    private boolean hovered;

    final DragBoundsController owner;

    DragMouseListener(DragBoundsController outerInstance) {
        if (outerInstance == null)
            throw new NullPointerException();

        this.owner = outerInstance;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // check context
        if (pressed) {
            // Drag events are consumed and forwarded only while a legend press is active.
            e.consume();

            // legend dragged
            owner.dragTo(e.getX(), e.getY());
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        if (owner.contains(e.getX(), e.getY())) {
            e.consume();

            // The layout is scheduled once each time the pointer enters the legend, not on every
            // move inside it.
            if (!hovered) {
                hovered = true;

                owner.scheduleLayout();
            }
        } else {
            if (hovered) {
                hovered = false;
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // need left button
        if (e.getButton() == MouseEvent.BUTTON1) {
            // legend at position
            if (owner.contains(e.getX(), e.getY())) {
                pressed = true;

                e.consume();

                // legend clicked
                owner.beginDrag(e.getX(), e.getY());
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        if (e.getButton() == MouseEvent.BUTTON1) {
            if (pressed) {
                pressed = false;

                e.consume();

                // legend released
                owner.endDrag(e.getX(), e.getY());
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (hovered) {
            hovered = false;
        }
    }
}
