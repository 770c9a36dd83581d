/*
 * Details model with only four labels: exchange, minimum tick, trading time and settlement time.
 * It adds no defaults or quote values of its own.
 */
package CVS.derivatives;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.quotes.QuoteModel;

public class MinimalContractModel extends DetailsModel {

    /**
     * Typed instrument
     */
    private final FormulaInstrument typedInstrument;

    /**
     * Constructs the model.
     *
     * @param con
     */
    public MinimalContractModel(final Contract con) {
        super(con);
        // The cast requires the contract to be a FormulaInstrument; any other type throws
        // ClassCastException during construction.
        typedInstrument = (FormulaInstrument) con;
    }

    @Override
    public void release() {
        // Only delegates to the parent; typedInstrument is final and stays set.
        super.release();
    }

    @Override
    protected void initLabels() {
        labels = new ObjectList(19);
        labels.add("Exchange:");
        labels.add("Minimum tick:");
        labels.add("Trading time");
        labels.add("Settlement time:");
    }

    @Override
    protected void addSpecificDefaults() {
    }

    @Override
    protected void loadQuote(final QuoteModel quote) {
    }

}
