package CVS.ComponentsV2.tabs;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Objects;

import javax.swing.JFrame;

/**
 * Brings the detached frame back to the front once if it loses focus less than 100 ms after
 * gaining it.
 */
class RefocusOnWindowLoss implements WindowFocusListener {

    long gainedTime;
    long lostTime;
    final JFrame frame;

    RefocusOnWindowLoss(CloseAndMaxTabbedPane owner, JFrame frame) {
        super();
        this.frame = frame;
        Objects.requireNonNull(owner);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        gainedTime = System.currentTimeMillis();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        lostTime = System.currentTimeMillis();
        // if focus is lost quickly after it was gained, bring the frame back to the front
        if ( (lostTime - gainedTime) < 100) {
            frame.toFront();
        }
        // either way remove now
        frame.removeWindowFocusListener(this);
    }

}
