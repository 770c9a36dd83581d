/*
 * Runs the bar's one-second tooltip task only while the pointer is over it: entering starts the
 * task and leaving cancels it.
 */
package CVS.options.view;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class TimeBarMouseListener extends MouseListenerAdapter {
    final TimeBar owner;

    TimeBarMouseListener(TimeBar owner) {
        this.owner = owner;
    }

    public void handleEntered(MouseEvent event) {
        this.owner.startRepaintTimer();
    }

    public void handleExited(MouseEvent event) {
        this.owner.stopRepaintTimer();
    }
}
