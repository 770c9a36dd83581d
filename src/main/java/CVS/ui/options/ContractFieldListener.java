package CVS.ui.options;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Enter in the options contract field loads the typed chain, the same way a pick from the contract
 * dialog does. Escape changes nothing.
 */
class ContractFieldListener implements StartStopListener {

    final OptionsContentPane owner;

    ContractFieldListener(OptionsContentPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onStart() {
        owner.actionPerformed("contract field");
    }

    @Override
    public void onStop() {
        // empty
    }
}
