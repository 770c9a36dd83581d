package CVS.pricing2;

import CVS.contract.FormulaInstrument;
import CVS.contract.Strategy;

import java.util.Objects;

/**
 * One formula row of the tooltip. The owner is only checked for null and is not kept.
 */
class FormulaEntry2 {

    private Strategy formula;               // the strategy
    private FormulaInstrument values;       // the formula instrument
    private ValuePair greeks;               // pre-calculated greeks

    /**
     * Create a new entry
     */
    public FormulaEntry2(GreeksTooltip owner,
                         Strategy formula,
                         FormulaInstrument values,
                         ValuePair greeks) {
        Objects.requireNonNull(owner);
        this.formula = formula;
        this.values = values;
        this.greeks = greeks;
    }

    /**
     * Get the formula text to display
     */
    public String getFormulaText() {
        // Throws if the formula instrument or its expression is null.
        String text = this.values.getFormula();

        // limit the size of the string
        final int MAX_TEXT_LENGTH = 100;
        // Longer text is cut so the result is exactly 100 characters. For example, a 150-character
        // expression becomes its first 97 characters plus "...".
        if (text.length() > MAX_TEXT_LENGTH) {
            text = text.substring(0, MAX_TEXT_LENGTH - 3) + "...";
        }

        return text;
    }

    /**
     * The pre-calculated greeks
     */
    public ValuePair getGreeks() {
        return this.greeks;
    }

}
