/*
 * Routes month and year selector actions to the ChangeContractWindow, calling readSelections
 * before the handler that matches the action command.
 */
package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class MonthButtonListener implements ActionListener {

    final ChangeContractWindow monthPanel;

    MonthButtonListener(ChangeContractWindow monthPanel) {
        super();
        Objects.requireNonNull(monthPanel);
        this.monthPanel = monthPanel;
    }


    @Override
    public void actionPerformed(ActionEvent ae) {
        String selection = ae.getActionCommand();

        // Refreshing the window's stored selections first lets each handler below read current
        // values; commands other than the four listed get only this refresh.
        this.monthPanel.readSelections();
        switch (selection) {
            case "Old Month": {
                this.monthPanel.onOldMonthChanged();
                break;
            }

            case "New Month": {
                this.monthPanel.onNewMonthChanged();
                break;
            }

            case "Old Year": {
                this.monthPanel.onOldYearChanged();
                break;
            }

            case "New Year": {
                this.monthPanel.onNewYearChanged();
                break;
            }
        }

    }
}
