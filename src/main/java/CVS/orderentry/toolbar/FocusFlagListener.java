/*
 * Mirrors focus into a static flag shared by every instance: gaining focus sets it and losing
 * focus clears it, so the last focus event from any listened component decides its value.
 */
package CVS.orderentry.toolbar;

import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.workspace.AbstractContentPane;

import java.awt.event.FocusEvent;

/**
 * <code>FocusFlagListener</code> records focus gain and loss in
 * <code>AbstractContentPane.focusRequested</code>.
 */
class FocusFlagListener
    extends FocusListenerAdapter
{
    FocusFlagListener(OrderEntryToolbar toolbar) {
    }

    @Override
    public void handleFocusGained(FocusEvent e) {
        AbstractContentPane.focusRequested = true;
    }

    @Override
    public void handleFocusLost(FocusEvent e) {
        AbstractContentPane.focusRequested = false;
    }
}
