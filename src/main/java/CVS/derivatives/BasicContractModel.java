/*
 * Details model for a generic contract with a fixed list of eleven labels. Its defaults and quote
 * hooks are empty, so it sets no values of its own beyond what DetailsModel supplies.
 */
package CVS.derivatives;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * A basic implementation of the details model.
 *
 */
public class BasicContractModel extends DetailsModel {

    /**
     * Constructs the model.
     *
     * @param con
     */
    public BasicContractModel(final Contract con){
        super(con);
    }

    @Override
    protected void initLabels() {
        // Replaces any earlier label list; the entries are kept in the order they are added, with
        // "Exchange:" first and the two margin labels last.
        labels = new ObjectList(14);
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
    }

    @Override
    protected void addSpecificDefaults() {}

    @Override
    protected void loadQuote(final QuoteModel quote){}

}
