package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.util.RunnableTask;

/**
 * A strike newly defined for an underlying, dispatched on the default context so that the
 * cache's listeners hear of it off the server thread.
 */
class StrikeDefinedEvent extends RunnableTask {
    private final OptionChainCache owner;
    private final Contract underlying;
    private final ContractDetails strike;

    StrikeDefinedEvent(OptionChainCache owner, Contract underlying, ContractDetails strike) {
        this.owner = owner;
        this.underlying = underlying;
        this.strike = strike;
    }

    @Override
    protected void execute() {
        owner.notifyStrikeAdded(underlying, strike);
    }
}
