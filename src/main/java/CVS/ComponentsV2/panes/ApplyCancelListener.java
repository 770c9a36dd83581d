/*
 * Forwards each string action from the keyboard manager to its ApplyCancelPane, which fires it
 * only if that control is enabled.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ApplyCancelListener implements StringActionListener {
    final ApplyCancelPane pane;

    ApplyCancelListener(ApplyCancelPane pane) {
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void actionPerformed(String actionName) {
        pane.handleAction(actionName);
    }
}
