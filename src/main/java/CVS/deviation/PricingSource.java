package CVS.deviation;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * The prices a deviation result was calculated from. The cache compares them with the current
 * prices to decide whether a cached result still holds.
 */
public abstract class PricingSource {

    /**
     * @return the price used for the contract, or NaN when the contract is not part of the set
     */
    public abstract double priceOf(Contract contract);

    /**
     * @return the quote snapshot of the contract, or null when it has none
     */
    public abstract DeviationKey greeksOf(Contract contract);

    /**
     * The bid, ask and last prices with their sizes, and the settlement, of a quote.
     */
    static DeviationKey snapshotOf(QuoteModel quote) {
        if (quote == null) {
            return null;
        }
        return new DeviationKey(quote.getValueFor("bd"), quote.getRoundedLong("bdsz"),
                quote.getValueFor("ak"), quote.getRoundedLong("aksz"),
                quote.getValueFor("ls"), quote.getRoundedLong("lssz"),
                quote.getValueFor("st"));
    }
}
