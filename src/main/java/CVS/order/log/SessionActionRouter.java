/*
 * Passes each command string from the Close button and the session menu items straight to the
 * window's onCommand, which does all the dispatching.
 */
package CVS.order.log;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SessionActionRouter implements StringActionListener {
    
    final ActivityArchiveWindow window;
    
    SessionActionRouter(ActivityArchiveWindow window) {
        super();
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void actionPerformed(String command) {
        window.onCommand(command);
    }
}
