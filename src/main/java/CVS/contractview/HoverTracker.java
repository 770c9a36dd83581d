/*
 * Reports hover start and end for a Swing component tree to a HoverCallback. The constructor puts
 * one HoverListener on the component and on every descendant present at that moment. It then
 * schedules a HoverPollTask on the default timer group, and that task turns the listener's state
 * into onHoverChanged calls. release unschedules and cancels the poller before it detaches the
 * listener and clears the references.
 */
package CVS.contractview;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;

class HoverTracker extends LifecycleObject {

    private Component component;
    private HoverCallback listener;

    private HoverListener hoverState;
    private HoverPollTask poller;

    public HoverTracker(Component component, HoverCallback listener) {
        super();

        this.component = component;
        this.listener = listener;

        // the mouse listener is attached to the component and, for containers,
        // to all nested components as well
        hoverState = new HoverListener(this);
        // The listener is attached before the poller is created, so the first poll already sees
        // events from the whole tree.
        attachListener(component, hoverState);
        poller = new HoverPollTask(this, hoverState);
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(poller, 100L, 100L);
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        TimerRegistry.getInstance().getDefaultGroup().unscheduleTask(poller);
        // cancelSafely also nulls the task's listener, so any later run of the task returns
        // without calling onHoverChanged.
        poller.cancelSafely();

        // Walks the tree as it is now; removing the listener from a component that never got it
        // has no effect in AWT.
        detachListener(component, hoverState);
        hoverState = null;

        component = null;
        listener = null;
        super.release();
    }

    private void attachListener(Component c, MouseListener l) {
        c.addMouseListener(l);
        if (c instanceof Container) {
            Container cnt = (Container)c;
            for (int i = 0;i < cnt.getComponentCount();i++) {
                attachListener(cnt.getComponent(i), l);
            }
        }
    }

    /**
     * Children are detached before their parent, the reverse of the order used by attachListener.
     */
    private void detachListener(Component c, MouseListener l) {
        if (c instanceof Container) {
            Container cnt = (Container)c;
            for (int i = 0;i < cnt.getComponentCount();i++) {
                detachListener(cnt.getComponent(i), l);
            }
        }
        c.removeMouseListener(l);
    }

    final void onHoverChanged(boolean isActive) {
        // listener is null after release, so a state change reported late is dropped instead of
        // reaching a released callback.
        if (listener == null) {
            return;
        }
        if (isActive) {
            listener.onHoverStart(component);
        } else {
            listener.onHoverEnd(component);
        }
    }
}
