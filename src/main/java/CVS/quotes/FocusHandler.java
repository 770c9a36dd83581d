package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

/**
 * When the contract field of the test panel loses focus, the contract typed there becomes the
 * watched one. Text that names no contract leaves the current contract as it is.
 */
class FocusHandler extends FocusAdapter {
    final CommodityUpdateTestPanel panel;

    FocusHandler(CommodityUpdateTestPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent event) {
        Contract instrument = ContractFactory.getInstance().findContract(this.panel.contractField.getText());
        if (instrument != null) {
            this.panel.setContract(instrument);
        }
    }
}
