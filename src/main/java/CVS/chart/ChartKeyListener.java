/*
 * Tracks the Shift key for a ChartArea and switches crosshair snapping with it, so snapping is off
 * only while the last key pressed was Shift.
 */
package CVS.chart;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ChartKeyListener
        implements KeyListener {

    private boolean shiftDown;
    final ChartArea owner;

    ChartKeyListener(ChartArea area) {
        super();
        this.owner = area;
        shiftDown = false;
    } // ()

    @Override
    public void keyPressed(KeyEvent e) {
        // A press of any other key clears the flag, so pressing a letter while Shift is held turns
        // snapping back on.
        shiftDown = e.getKeyCode() == KeyEvent.VK_SHIFT;
        owner.crosshair.setSnapEnabled(!shiftDown);
    } // keyPressed()

    @Override
    public void keyReleased(KeyEvent e) {
        shiftDown = false;
        // Every release clears the flag, but only releasing Shift also locks the zoom controller
        // and re-enables snapping.
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            owner.zoomController.setLocked(true);
            owner.crosshair.setSnapEnabled(true);
        }
    } // keyReleased()

    @Override
    public void keyTyped(KeyEvent e) {} // keyTyped()

    final boolean isShiftDown() {return shiftDown;} // isShiftDown()

} // class
