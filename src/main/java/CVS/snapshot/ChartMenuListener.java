/*
 * Forwards each popup menu action's command string to the owning SnapshotPane, which resolves the
 * selected row's contract and acts on it.
 */
package CVS.snapshot;

import java.awt.event.ActionEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

class ChartMenuListener extends ActionListenerAdapter  {

    final SnapshotPane pane;


    ChartMenuListener(SnapshotPane pane) {
        super();

        Objects.requireNonNull(pane);

        this.pane = pane;
    }

    @Override
    public void handleAction(ActionEvent actionEvent) {
        String str = actionEvent.getActionCommand();
        pane.handleMenuCommand(str);
    }


}
