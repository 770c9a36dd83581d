package ladder.chart;

import CVS.contract.Contract;

/**
 * Creates the value source that a ChartData follows: the bid side or the ask side of the quotes.
 */
class SourceFactory {

	private static final SourceFactory INSTANCE = new SourceFactory();

	private SourceFactory() {
	}

	static SourceFactory getInstance() {
		return INSTANCE;
	}

	BaseSource create(Side side, Contract contract, QuoteSource quotes) {
		if (side == Side.ASKS) {
			return new AskSource(contract, quotes);
		}
		return new BidSource(contract, quotes);
	}
}
