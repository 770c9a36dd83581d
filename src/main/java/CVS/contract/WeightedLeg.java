/*
 * A leg contract with the coefficient that FormulaInstrument parsed for it from the formula text.
 */
package CVS.contract;

import java.util.Objects;

public class WeightedLeg {
    private Contract security;
    private double weight;

    /**
     * Used when no coefficient was found, so the leg counts with weight 1.0.
     */
    WeightedLeg(FormulaInstrument formulaInstrument, Contract security) {
        Objects.requireNonNull(formulaInstrument);
        this.security = security;
        this.weight = 1.0d;
    }

    WeightedLeg(FormulaInstrument formulaInstrument, Contract security, double weight) {
        Objects.requireNonNull(formulaInstrument);
        this.security = security;
        this.weight = weight;
    }

    public Contract getSecurity() {
        return this.security;
    }

    public double getWeight() {
        return this.weight;
    }
}
