/*
 * Drives the clear button of a ClearableTextField from mouse events by setting the field's
 * pressed, hovered and armed flags and repainting it. A click inside the last painted button
 * bounds empties the text.
 */
package CVS.filter2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ClearButtonMouseHandler extends MouseListenerAdapter {

    final ClearableTextField owner;

    ClearButtonMouseHandler(ClearableTextField owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handleEntered(MouseEvent event) {
        // The pointer entering the field is what makes paintComponent draw the button at all.
        owner.pressed = true;
        owner.repaint();
    }

    @Override
    public void handleMoved(MouseEvent event) {
        owner.hovered = owner.isOverButton(event);
        owner.repaint();
    }

    @Override
    public void handleExited(MouseEvent event) {
        owner.pressed = false;
        owner.armed = false;
        owner.repaint();
    }

    @Override
    public void handleClicked(MouseEvent event) {

        if(owner.isOverButton(event)) {
            // Clearing the text fires document events, so any watcher attached to this field
            // reports the empty filter.
            owner.setText("");
        }
    }

    @Override
    public void handlePressed(MouseEvent event) {
        owner.armed = owner.isOverButton(event);
        owner.repaint();
    }

    @Override
    public void handleReleased(MouseEvent event) {
        owner.armed = false;
        owner.repaint();
    }
}
