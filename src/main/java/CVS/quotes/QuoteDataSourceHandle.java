/*
 * Holds the quote and trade detail sets for one strategy, plus two counters, TD and BA, which
 * callers raise and lower. Each counter change is printed together with the strategy. release
 * frees both detail sets once, and a clone copies the detail sets for the same owner with both
 * counters starting at 0.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Strategy;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;
import java.util.Objects;

class QuoteDataSourceHandle extends LifecycleObject {
	private Strategy quoteId;
	QuoteDetailsImpl quoteDetails;
	TradeDetails tradeDetails;
	private int tdLevel;
	private int baLevel;
	final StrategyQuotesProvider owner;

	public QuoteDataSourceHandle(StrategyQuotesProvider owner, Strategy quoteId) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.quoteId = quoteId;
		this.quoteDetails = new QuoteDetailsImpl(quoteId);
		this.tradeDetails = new TradeDetails(quoteId);
		this.tdLevel = 0;
		this.baLevel = 0;
	}

	public QuoteDataSourceHandle(StrategyQuotesProvider owner, QuoteDataSourceHandle source) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.quoteId = source.quoteId;
		this.quoteDetails = new QuoteDetailsImpl(source.quoteDetails);
		this.tradeDetails = new TradeDetails(source.tradeDetails);
		this.tdLevel = 0;
		this.baLevel = 0;
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		quoteDetails.release();
		tradeDetails.release();
		super.release();
	}

	@Override
	public Object clone() {
		return new QuoteDataSourceHandle(owner, this);
	}

	public MarketDepthFeed getQuoteDetails() {
		return quoteDetails;
	}

	public void incrementTd() {
		// The result is at least 1, and the matching decrement never goes below 0, so extra
		// decrements stop at 0.
		tdLevel = Math.max(1, tdLevel + 1);
		logState();
	}

	public void decrementTd() {
		tdLevel = Math.max(0, tdLevel - 1);
		logState();
	}

	public int getTdLevel() {
		return tdLevel;
	}

	public ObservableDataSet getTradeDetails() {
		return tradeDetails;
	}

	public void incrementBa() {
		baLevel = Math.max(1, baLevel + 1);
		logState();
	}

	public void decrementBa() {
		baLevel = Math.max(0, baLevel - 1);
		logState();
	}

	public int getBaLevel() {
		return baLevel;
	}

	private void logState() {
		// The pooled builder is handed back after printing and must not be touched after recycle.
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append("STR-CVS-DS:");
		sb.append(quoteId);
		sb.append(" TD=");
		sb.append(tdLevel);
		sb.append(" BA=");
		sb.append(baLevel);
		ConsoleLogger.println(sb.toString());
		StringBuilderPool.recycle(sb);
	}
}
