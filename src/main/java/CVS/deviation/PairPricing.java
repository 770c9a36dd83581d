package CVS.deviation;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;
import CVS.volatility.PricingResult;

import java.util.Objects;

/**
 * The prices of an option and of its underlying used for the option's deviations.
 */
class PairPricing extends PricingSource {
    private final ContractDetails option;
    private final double optionPrice;
    private final DeviationKey optionSnapshot;
    private final double underlyingPrice;
    private final DeviationKey underlyingSnapshot;

    PairPricing(ContractDetails option, double optionPrice, QuoteModel optionQuote,
            double underlyingPrice, QuoteModel underlyingQuote) {
        this.option = option;
        this.optionPrice = optionPrice;
        this.optionSnapshot = snapshotOf(optionQuote);
        this.underlyingPrice = underlyingPrice;
        this.underlyingSnapshot = snapshotOf(underlyingQuote);
    }

    /**
     * Keeps the option and underlying prices that the pricing engine used.
     */
    PairPricing(ContractDetails option, PricingResult pricing) {
        this(option, pricing.getOptionPrice(), null, pricing.getUnderlyingPrice(), null);
    }

    private Contract underlying() {
        return option == null ? null : option.getUnderlying();
    }

    @Override
    public double priceOf(Contract c) {
        if (c != null && c.equals(option)) {
            return optionPrice;
        }
        if (c != null && c.equals(underlying())) {
            return underlyingPrice;
        }
        return Double.NaN;
    }

    @Override
    public DeviationKey greeksOf(Contract c) {
        if (c != null && c.equals(option)) {
            return optionSnapshot;
        }
        if (c != null && c.equals(underlying())) {
            return underlyingSnapshot;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PairPricing)) {
            return false;
        }
        PairPricing other = (PairPricing) o;
        // Double.compare counts two NaN prices as equal.
        return Objects.equals(option, other.option)
                && Double.compare(optionPrice, other.optionPrice) == 0
                && Double.compare(underlyingPrice, other.underlyingPrice) == 0;
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(option) * 31 + Double.hashCode(optionPrice)) * 31
                + Double.hashCode(underlyingPrice);
    }
}
