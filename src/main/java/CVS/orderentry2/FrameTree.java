package CVS.orderentry2;

import CVS.orderentry.plengine.state.ContractState;
import CVS.orderentry.plengine.state.PlAccount;
import CVS.orderentry.plengine.state.PlUpdateTarget;

import java.util.Iterator;
import java.util.Objects;

/**
 * What the P/L updater works on: the accounts of the ledger, and the ledger told when a contract's
 * quote changed.
 */
class FrameTree implements PlUpdateTarget {
    final PositionLedgerEngine engine;

    FrameTree(PositionLedgerEngine engine) {
        this.engine = Objects.requireNonNull(engine);
    }

    @Override
    public Iterator getAccounts() {
        return engine.getPlAccounts();
    }

    @Override
    public void onContractUpdated(PlAccount account, ContractState contract) {
        engine.onContractUpdated(account, contract);
    }
}
