package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

/**
 * Action listener for "Change contract" action of chart main popup menu.
 */
class ChangeContractListener extends ActionListenerAdapter {
    final ChartPopupHandler owner;

    /**
     * Creates an action listener.
     * @param buddy Buddy.
     */
    ChangeContractListener(ChartPopupHandler buddy) {
        super();
        Objects.requireNonNull(buddy);
        this.owner = buddy;
    }

    @Override
    public void handleAction(ActionEvent e) {
        // Does nothing once release has cleared the owner's controller.
        if (this.owner.chartController != null) {
            this.owner.chartController.changeContract();
        }
    }
}
