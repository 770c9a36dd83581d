/*
 * Details model for expiring contracts with the eleven labels of BasicContractModel plus
 * "Expiration date:" at the end. Its defaults and quote hooks are empty, so it sets no values of
 * its own.
 */
package CVS.derivatives;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * The details model for expiring contracts.
 *
 */
public class ExpiringContractModel extends DetailsModel {

    /**
     * Constructs the model.
     *
     * @param con
     */
    public ExpiringContractModel(final Contract con){
        super(con);
    }

    @Override
    protected void initLabels() {
        // Replaces any earlier label list; the twelve entries are kept in the order they are
        // added.
        labels = new ObjectList(15);
        labels.add("Exchange:");
        labels.add("Instrument value:");
        labels.add("Minimum tick:");
        labels.add("Minimum tick value:");
        labels.add("id_CD_DHL");
        labels.add("Trading time");
        labels.add("Settlement time:");
        labels.add("Weekend open time");
        labels.add("Weekend close time");
        labels.add("Initial margin");
        labels.add("Maintenance margin");
        labels.add("Expiration date:");
    }

    @Override
    protected void addSpecificDefaults() {}

    @Override
    protected void loadQuote(final QuoteModel quote) {}

}
