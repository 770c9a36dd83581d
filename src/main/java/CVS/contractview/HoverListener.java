/*
 * Follows mouse enter and exit events to tell whether the pointer is over the component, and
 * reports hover as still active for 100 ms after an exit.
 */
package CVS.contractview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class HoverListener extends MouseAdapter {

    private boolean inside;
    private long exitTime;

    HoverListener(HoverTracker owner) {
        super();
        Objects.requireNonNull(owner);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        inside = false;
        exitTime = System.currentTimeMillis();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        inside = true;
    }

    public boolean isHoverActive() {
        if (inside) {
            return true;
        }

        // handle "poll lag"
        if (System.currentTimeMillis() - exitTime < 100L) {
            return true;
        }

        return false;
    }
}
