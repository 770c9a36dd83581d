package CVS.cqg.adapter;

import CVS.contract.Contract;
import CVS.r.api.SessionException;
import CVS.r.order.MultiLegOrder;

/**
 * Stand-in for the CQG order-entry adapter (the trading session CqgOrderEntryFactory builds on the
 * CQG engine), not to be had in this build: it never logs in, so it trades no contract and knows
 * no user-defined spread.
 */
public class CqgOrderEntryAdapter extends SourceContingency {

    public CqgOrderEntryAdapter() {
        super();
    }

    /** No session, so no contract is traded through it. */
    public boolean isContractSupported(Contract contract) {
        return false;
    }

    /** The server names user-defined spreads; with no session there is no name: null. */
    public String formatUdsName(MultiLegOrder order) {
        return null;
    }

    public Contract lookupContract(String udsName) throws SessionException {
        throw unavailable();
    }
}
