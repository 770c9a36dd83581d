package CVS.options.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Track listener of the bubble slider: the wheel moves the value one step, and the thumb is drawn
 * in its hover color while the mouse is over the slider.
 */
class BubbleTrackListener extends BasicSliderUI.TrackListener {

    final BubbleSliderUI ui;

    BubbleTrackListener(BubbleSliderUI ui) {
        ui.super();
        this.ui = ui;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        ui.handleMouseWheel(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        super.mouseEntered(event);
        setHovered(true, event);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        super.mouseExited(event);
        setHovered(false, event);
    }

    private void setHovered(boolean hovered, MouseEvent event) {
        if (ui.hovered != hovered) {
            ui.hovered = hovered;
            event.getComponent().repaint();
        }
    }
}
