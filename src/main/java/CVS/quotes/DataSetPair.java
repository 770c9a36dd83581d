package CVS.quotes;

import CVS.market.CatalogInstrument;
import CVS.market.Security;

/**
 * Represents the trade-n-quote status of a real time data set
 */
class DataSetPair extends AbstractDataSetPair {
	/** Constructor */
	public DataSetPair(CatalogInstrument security) {
		super(security);
	}

	/** Copy constructor */
	public DataSetPair(DataSetPair model) {
		super(model);
	}

	/** Create a new trade cell */
	TradeSink createTradeQuote(CatalogInstrument security) {
		return new TradeQuote(security);
	}

	/** Create a new bid ask cell */
	AbstractQuoteDataSet createBidAskDataSet(CatalogInstrument security) {
		return new BidAskDataSet(security);
	}

	@Override
	TradeSink copyTrades(TradeSink trades) {
		// The pair's own factory methods create only TradeQuote and BidAskDataSet, which these
		// casts require. Other subtypes fail with ClassCastException.
		return new TradeQuote((TradeQuote) trades);
	}

	@Override
	AbstractQuoteDataSet copyBidAsk(AbstractQuoteDataSet bad) {
		return new BidAskDataSet((BidAskDataSet) bad);
	}
	@Override
	public Object clone() {
		return new DataSetPair(this);
	}
	@Override
	AbstractQuoteDataSet createDataSet(Security security) {
		// Non-catalog securities fail the cast.
		return createBidAskDataSet((CatalogInstrument)security);
	}
	@Override
	TradeSink createTradeSink(Security security) {
		return createTradeQuote((CatalogInstrument)security);
	}
}
