package CVS.ComponentsV2.switchtext;

import CVS.ComponentsV2.switchbutton.SwitchButtonListener;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;

//--- listener ---------------------------------------------------------------------------------
class SwitchTextListener extends SwitchButtonListener {

    /**
     * Adds thumb dragging to the switch listener; the drag state lives in the SwitchTextUI.
     */
    final SwitchTextUI switchUI;

    public SwitchTextListener(final SwitchTextUI b, final AbstractButton bb) {
        super(b, bb);
        this.switchUI = b;
    }

    private boolean dragged;

    /**
     * Respond to a mouse press. Remember the position where the button was pressed.
     *
     * @param event the mouse event
     */
    @Override
    public void mousePressed(final MouseEvent event) {
        // A drag starts only when the press lands on the thumb. Otherwise pressPoint stays null
        // and mouseDragged ignores the motion.
        if (switchUI.thumbRect.contains(event.getPoint())) {
            switchUI.pressPoint = event.getPoint();
            // Distance between the mouse press and the left edge of the thumb.
            switchUI.pressOffset = Math.abs(switchUI.thumbRect.x - switchUI.pressPoint.x);
        }
        super.mousePressed(event);
    }

    /**
     * Respond to a mouse drag. Track where the mouse is going
     *
     * @param event the mouse event
     */
    @Override
    public void mouseDragged(final MouseEvent event) {
        if (switchUI.pressPoint != null) {
            switchUI.dragging = true;
            // Set before any setSelected below so that SwitchTextButton fires an action for each
            // flip.
            switchUI.switchButton2.setDragging(true);
            switchUI.dragPoint = event.getPoint();
            // Figure out if the button is on an ON or OFF
            // location and update the model.
            if (switchUI.dragPoint.x > switchUI.hitBounds.width / 2) {// on right side
                if (!switchUI.switchButton.getModel().isSelected()) {
                    switchUI.switchButton.setSelected(true);
                }
            } else if (switchUI.dragPoint.x < switchUI.hitBounds.width / 2) {
                if (switchUI.switchButton.getModel().isSelected()) {
                    switchUI.switchButton.setSelected(false);
                }
            }

            switchUI.getSwitchTextButton().repaint();
            dragged = true;
        }
    }

    /**
     * Respond to a mouse release. Detect if the Button was "clicked"
     *
     * @param event the mouse event
     */
    @Override
    public void mouseReleased(final MouseEvent event) {
        // After a drag the superclass release is skipped so it cannot toggle again; only the armed
        // and pressed states are cleared.
        if (!dragged) {
            super.mouseReleased(event);
        } else { // dragged
            ButtonModel m = switchUI.switchButton.getModel();
            m.setArmed(false);
            m.setPressed(false);
        }
        // All drag state is reset on every release, dragged or not.
        switchUI.switchButton2.setDragging(false);
        dragged = false;
        switchUI.pressPoint = null; // Signal we're done dragging.
        switchUI.dragPoint = null;
        switchUI.dragging = false;
        switchUI.pressOffset = 0;
    }
}
