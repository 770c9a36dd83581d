package CVS.order.log;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/**
 * Detects when user presses the Enter or ESC keys on the activity log preferences pane
 * and takes appropriate actions.
 */
class ApplyCancelKeyListener extends KeyListenerAdapter {
    final OrderActivityLogPanel owner;

    ApplyCancelKeyListener(OrderActivityLogPanel owner) {
        super();
        this.owner = owner;
    }


    @Override
    public void handlePressed(KeyEvent event) {


        // Enter applies and closes. 0x1B, the ASCII Escape character, cancels. A key char matches
        // at most one of these.
        if (event.getKeyChar() == '\n')
            owner.onCommand("Apply");
        if (event.getKeyChar() == (char)0x1B)
            owner.onCommand("Cancel");
    }

}
