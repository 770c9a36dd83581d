package CVS.equity.derivatives;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Enter in the contract field loads the contract typed there; Escape puts back the contract the
 * panel holds.
 */
class OrderHelper implements StartStopListener {

    final ContractFieldsPanel panel;

    OrderHelper(ContractFieldsPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onStart() {
        panel.actionPerformed("Contract field equity derivatives");
    }

    @Override
    public void onStop() {
        panel.restoreContract();
    }
}
