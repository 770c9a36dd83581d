package CVS.pricing2;

import CVS.contract.ContractDetails;

import java.util.Objects;

/**
 * One row of the volatility table. The owner is only checked for null. The volatility may be NaN,
 * which shows as a blank cell.
 */
class VolatilityEntry {

    private ContractDetails instrument;         // the instrument to display
    private double volatility;                  // the pre-calculated volatility
    private ValuePair greeks;                   // pre-calculated greeks

    /**
     * Create a new entry
     */
    public VolatilityEntry(GreeksTooltip owner,
                           ContractDetails instrument,
                           double volatility,
                           ValuePair greeks) {
        Objects.requireNonNull(owner);
        this.instrument = instrument;
        this.volatility = volatility;
        this.greeks = greeks;
    }

    /**
     * The instrument to display
     */
    public ContractDetails getInstrument() {
        return this.instrument;
    }

    /**
     * The pre-calculated volatility
     */
    public double getVolatility() {
        return this.volatility;
    }

    /**
     * The pre-calculated greeks
     */
    public ValuePair getGreeks() {
        return this.greeks;
    }

}
