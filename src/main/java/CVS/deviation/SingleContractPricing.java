package CVS.deviation;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

import java.util.Objects;

/**
 * The price of a single contract (a future) used for its deviations.
 */
class SingleContractPricing extends PricingSource {
    private final Contract contract;
    private final double price;
    private final DeviationKey snapshot;

    SingleContractPricing(Contract contract, double price, QuoteModel quote) {
        this.contract = contract;
        this.price = price;
        this.snapshot = snapshotOf(quote);
    }

    @Override
    public double priceOf(Contract c) {
        return Objects.equals(contract, c) ? price : Double.NaN;
    }

    @Override
    public DeviationKey greeksOf(Contract c) {
        return Objects.equals(contract, c) ? snapshot : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SingleContractPricing)) {
            return false;
        }
        SingleContractPricing other = (SingleContractPricing) o;
        // Double.compare counts two NaN prices as equal.
        return Objects.equals(contract, other.contract) && Double.compare(price, other.price) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(contract) * 31 + Double.hashCode(price);
    }
}
