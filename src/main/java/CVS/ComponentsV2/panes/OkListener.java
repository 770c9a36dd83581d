/*
 * Forwards each string action from the keyboard manager to its OkPane, which fires it only when
 * enabled.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class OkListener implements StringActionListener {
    final OkPane pane;

    OkListener(OkPane pane){
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void actionPerformed(String actionName){
        pane.handleAction(actionName);
    }
}
