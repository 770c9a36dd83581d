package CVS.pricing2;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * One row of the leg table. The owner is only checked for null and is not kept.
 */
class LegEntry2 {

    private Contract leg;               // the leg to display
    private ValuePair greeks;           // pre-calculated greeks

    /**
     * Create a new entry
     */
    public LegEntry2(GreeksTooltip owner, Contract leg, ValuePair greeks) {
        Objects.requireNonNull(owner);
        this.leg = leg;
        this.greeks = greeks;
    }

    /**
     * The leg to display
     */
    public Contract getLeg() {
        return this.leg;
    }

    /**
     * The pre-calculated greeks
     */
    public ValuePair getGreeks() {
        return this.greeks;
    }

}
