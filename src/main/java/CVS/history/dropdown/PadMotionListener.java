/*
 * Relays the pointer entering, leaving or moving over the anchor to the pad, which tests the
 * pointer position and then either shows the pad or schedules a hide check.
 */
package CVS.history.dropdown;

import CVS.ComponentsV2.listener.MouseOverListener;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

class PadMotionListener
implements MouseOverListener, MouseMotionListener {
    
    final ServerHistoryPad pad;
    
    PadMotionListener(ServerHistoryPad pad) {
        this.pad = Objects.requireNonNull(pad);
    }

    @Override
    public void onEntered() {
        // Refresh the anchor hover state.
        pad.onPointerMove();
    }
    
    @Override
    public void onExited() {
        // Refresh the anchor hover state.
        pad.onPointerMove();
    }
    
    /**
     * Drags do not re-test the pointer position; only plain moves do.
     */
    @Override
    public void mouseDragged(MouseEvent e) {}

    @Override
    public void mouseMoved(MouseEvent e) {
        // Refresh while the mouse moves.
        pad.onPointerMove();
    }
}
