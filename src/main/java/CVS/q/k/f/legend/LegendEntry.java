package CVS.q.k.f.legend;

import CVS.contract.Money;
import CVS.ui.swatch.ColorSwatchLabel;

/**
 * Handles the keys and values of the {@link LegendPanel}. One for each
 * ticker.
 *
 */
class LegendEntry {
    // -- Fields, colors  ------------------- //

    private final ColorSwatchLabel label;
    private final Money value;


    // -- Initialization  ------------------- //

    public LegendEntry(ColorSwatchLabel label) {
        this.label = label;
        // Starts at zero, so the legend hides this entry until a non-zero value arrives.
        this.value = new Money();
    }


    // -- Internal Methods  ------------------- //

    public ColorSwatchLabel getLabel() {
        return label;
    }

    public Money getValue() {
        return value;
    }

    public void setValue(double amount) {
        // Changes the same Money instance that getValue returns.
        value.setAmount(amount);
    }

}
