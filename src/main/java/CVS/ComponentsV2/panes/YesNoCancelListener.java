/*
 * Forwards each string action from the keyboard manager to its YesNoCancelPane, which fires it
 * only for an enabled control.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class YesNoCancelListener implements StringActionListener {
    final YesNoCancelPane pane;

    YesNoCancelListener(YesNoCancelPane pane) {
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void actionPerformed(String actionName) {
        pane.handleAction(actionName);
    }
}
