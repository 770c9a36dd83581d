/*
 * Mouse handling for a TooltipList. Entering starts one repeating task on a timer group every 100
 * ms, which posts the list's text source to the Swing thread. Leaving cancels that task, which
 * also hides the tooltip. Moves and wheel turns record the hovered model element and the hover
 * time, but are ignored for 300 ms after entering.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.contract.Security;
import CVS.util.TimerRegistry;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

class ListMouseAdapter extends MouseListenerAdapter {
    private long lastEventTime;
    final TooltipList owner;

    ListMouseAdapter(TooltipList owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleEntered(MouseEvent e) {
        super.handleEntered(e);

        lastEventTime = System.currentTimeMillis();

        // A task that is still running is kept, so a second entry does not start another timer.
        if (owner.cleanup == null) {
            owner.cleanup = new RepeatScrollTask(owner);

            TimerRegistry.getInstance().getGroup("CL").attachRepeating(owner.cleanup, 100L, 100L);
        }

        owner.hoveredItem = null;
    }

    @Override
    public void handleExited(MouseEvent e) {
        owner.cleanup.cancel();
        owner.cleanup = null;

        owner.hoveredItem = null;
    }

    @Override
    public void handleMoved(MouseEvent e) {
        // Example: after entering at 1000 ms, a move at 1300 ms is still ignored because the test
        // is inclusive; one at 1301 ms is handled.
        if ((lastEventTime + 400 - 100) >= System.currentTimeMillis()) {
            // The mouse entered the list only recently, ignore
            return;
        }

        int pos = owner.locationToIndex(e.getPoint());

        owner.hoveredItem = (Security) owner.getModel().getElementAt(pos);

        owner.hoverTime = System.currentTimeMillis();
    }

    @Override
    public void handleWheel(MouseWheelEvent e) {
        if ((lastEventTime + 400 - 100) >= System.currentTimeMillis()) {
            // The mouse entered the list only recently, ignore
            return;
        }

        // Make sure we show visibility of either one of these
        int min = owner.getFirstVisibleIndex();
        int max = owner.getLastVisibleIndex();

        int clicks = e.getWheelRotation();

        // Example: with the pointer over row 7 and a rotation of 2, row 9 is marked as hovered.
        int newPos = owner.locationToIndex(e.getPoint()) + clicks;

        // A negative rotation reveals the row above the first visible one, clamped to 0; otherwise
        // the row after the last visible one is revealed.
        if (clicks < 0) {
            min--;

            if (min < 0) {
                owner.ensureIndexIsVisible(0);
            } else {
                owner.ensureIndexIsVisible(min);
            }
        } else {
            max++;

            if (max > owner.getModel().getSize()) {
                owner.ensureIndexIsVisible(max - 1);
            } else {
                owner.ensureIndexIsVisible(max);
            }
        }

        owner.hoveredItem = (Security) owner.getModel().getElementAt(newPos);

        owner.hoverTime = System.currentTimeMillis();
    }
}
