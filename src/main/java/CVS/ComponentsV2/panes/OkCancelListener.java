/*
 * Forwards each string action from the keyboard manager to its OkCancelPane, which fires it only
 * for an enabled control.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class OkCancelListener implements StringActionListener{
    final OkCancelPane pane;

    OkCancelListener(OkCancelPane pane){
        Objects.requireNonNull(pane);
        this.pane = pane;
    }
    @Override
    public void actionPerformed(String actionName){
        pane.handleAction(actionName);
    }
}
