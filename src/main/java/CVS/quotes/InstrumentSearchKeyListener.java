package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

class InstrumentSearchKeyListener extends KeyAdapter {
    final CommodityUpdateTestPanel panel;

    InstrumentSearchKeyListener(CommodityUpdateTestPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        // Runs on each key release. A match enables search and becomes pendingContract; no match
        // disables the button but keeps the previous selection.
        Contract instrument = ContractFactory.getInstance().findContract(this.panel.contractField.getText());
        if (instrument != null) {
            this.panel.autoInjectButton.setEnabled(true);
            this.panel.pendingContract = instrument;
        } else {
            this.panel.autoInjectButton.setEnabled(false);
        }
    }
}
