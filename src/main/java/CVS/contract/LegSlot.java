/*
 * Pairs one leg contract with the variable value a caller sets before FormulaInstrument.evaluate;
 * the value is NaN until setWeight is called.
 */
package CVS.contract;

import java.util.Objects;

public class LegSlot {
    private Contract security;
    private double weight;

    LegSlot(FormulaInstrument formulaInstrument, Contract security) {
        Objects.requireNonNull(formulaInstrument);
        this.security = security;
        this.weight = Double.NaN;
    }

    public Contract getSecurity() {
        return this.security;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }
}
