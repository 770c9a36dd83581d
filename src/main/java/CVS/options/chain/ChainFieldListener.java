package CVS.options.chain;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * A pick in the chain's contract field loads the picked contracts, as a typed entry does.
 */
class ChainFieldListener implements StartStopListener {

    final ContractPane owner;

    ChainFieldListener(ContractPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onStart() {
        owner.actionPerformed("Contract Field");
    }

    @Override
    public void onStop() {
        // empty
    }
}
