package CVS.chart.provider;

import CVS.quotes.QuoteModel;
import CVS.contract.Contract;

/**
 * The ContractSubscriptions provides a way to subscribe to quotes.
 */
public interface ContractSubscriptions {

    /**
     * Snapshot a <code>Contract</code>
     *
     * @param contract not null
     * @return QuoteModel
     */
    QuoteModel snapshot(Contract contract);

    /**
     * Register a <code>Contract</code>
     *
     * @param contract not null
     * @return QuoteModel
     */
    QuoteModel register(Contract contract);

    /**
     * Unregister a <code>Contract</code>
     *
     * @param contract not null
     */
    void unregister(Contract contract);

    /**
     * pause the update of a <code>Contract</code>
     *
     * @param contract not null
     */
    void pauseUpdates(Contract contract);

    /**
     * resume the update of a <code>Contract</code>
     *
     * @param contract not null
     */
    void resumeUpdates(Contract contract);

}
