package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.Instrument2;

/**
 * Represents the trade-n-quote status of a real time data set
 */
class DataSetPair extends AbstractDataSetPair {
	/** Constructor */
	public DataSetPair(Instrument2 security) {
		super(security);
	}

	/** Copy constructor */
	public DataSetPair(DataSetPair model) {
		super(model);
	}

	/** Create a new trade cell */
	AbstractQuote createTradeQuote(Instrument2 security) {
		return new TradeQuote(security);
	}

	/** Create a new bid ask cell */
	AbstractQuoteDataSet createBidAskDataSet(Instrument2 security) {
		return new BidAskDataSet(security);
	}

	@Override
	AbstractQuote copyQuotes(AbstractQuote trades) {
		// The pair's own factory methods create only TradeQuote and BidAskDataSet, which these
		// casts require. Other subtypes fail with ClassCastException.
		return new TradeQuote((TradeQuote) trades);
	}

	@Override
	AbstractQuoteDataSet copyDataSet(AbstractQuoteDataSet bad) {
		return new BidAskDataSet((BidAskDataSet) bad);
	}
	@Override
	public Object clone() {
		return new DataSetPair(this);
	}
	@Override
	AbstractQuoteDataSet createDataSet(Contract security) {
		// Non-catalog securities fail the cast.
		return createBidAskDataSet((Instrument2)security);
	}
	@Override
	AbstractQuote createQuotes(Contract security) {
		return createTradeQuote((Instrument2)security);
	}
}
