/*
 * Details model for stock instruments with nine fixed labels: the BasicContractModel set without
 * the two margin labels. Its defaults and quote hooks are empty, so it adds no values of its own.
 */
package CVS.derivatives;

import CVS.collections.ObjectList;
import CVS.contract.StockInstrument;
import CVS.quotes.QuoteModel;

/**
 * A basic details model for stock instruments.
 */
public class BasicFutureModel extends DetailsModel {

	/**
	 * Constructs the model.
	 *
	 * @param stock
	 */
	public BasicFutureModel(final StockInstrument stock){
		super(stock);
	}

	@Override
	protected void initLabels() {
		// Replaces any earlier label list with nine entries, kept in the order they are added.
		labels = new ObjectList(12);
		labels.add("Exchange:");
		labels.add("Instrument value:");
		labels.add("Minimum tick:");
		labels.add("Minimum tick value:");
		labels.add("id_CD_DHL");
		labels.add("Trading time");
		labels.add("Settlement time:");
		labels.add("Weekend open time");
		labels.add("Weekend close time");
	}

	@Override
	protected void addSpecificDefaults() {}

	@Override
	protected void loadQuote(final QuoteModel quote){}

}
