package CVS.volatility;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;

import java.util.Objects;

/**
 * The class keeps track of the information and the details on the estimation.
 */
class EstimationContext {

	/**
	 * One context is created per estimate and side. Everything except the outright and the side is
	 * set by setStrategy and cleared by reset.
	 */
	private Contract outright;
	private Strategy strategy;
	private Contract underlying;
	private QuoteSide side;
	private QuoteSide legSide;
	private Sign underlyingSign;
	private Sign strategySign;
	private QuoteSide oppositeSide;

	/**
	 * Create the context for one outright and side.
	 * 
	 * @param container the owning estimation method
	 * @param outright the outright to be estimated
	 * @param side the side, either bid or ak
	 */
	public EstimationContext(UnderlyingCalendarSpread container, Contract outright, QuoteSide side) {
		// The container is only checked for null and is not kept.
		Objects.requireNonNull(container);
		this.outright = outright;
		this.side = side;
	}

	/**
	 * Clear the strategy dependent state.
	 */
	public void reset() {
		this.strategy = null;
		this.underlying = null;
		this.underlyingSign = null;
		this.legSide = null;
		this.strategySign = null;
		this.oppositeSide = null;
	}

	/**
	 * Set the strategy and do the initial work on the estimation.
	 * 
	 * @param strategy the strategy
	 */
	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
		ObjectListView legs = strategy.getLegs();
		int pos = legs.indexOfEqual(outright);
		// A strategy without the outright clears all strategy state, including the strategy just
		// assigned.
		if (pos < 0) {
			this.reset(); // no calculation will be done
			return;
		}
		// EQCS method is different from the CS & FCS methods!
		if (strategy.getCategory() == StrategyType.EQUITY_CALENDAR) {
			if (this.side == QuoteSide.ASK) {
				if (pos == 0) {
					// This assumes exactly two legs: the other leg is the last one when the
					// outright is first, and the first one otherwise.
					this.underlying = (Contract)legs.last();
					// The other leg's price is always added, and always read on the requested
					// side.
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.ASK;
					this.underlyingSign = Sign.MINUS;
					this.legSide = QuoteSide.BID;
				} else {
					this.underlying = (Contract)legs.first();
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.ASK;
					this.underlyingSign = Sign.PLUS;
					this.legSide = QuoteSide.ASK;
				}
			} else {
				if (pos == 0) {
					this.underlying = (Contract)legs.last();
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.BID;
					this.underlyingSign = Sign.MINUS;
					this.legSide = QuoteSide.ASK;
				} else {
					this.underlying = (Contract)legs.first();
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.BID;
					this.underlyingSign = Sign.PLUS;
					this.legSide = QuoteSide.BID;
				}
			}
		} else {
			if (this.side == QuoteSide.ASK) {
				if (pos == 0) {
					this.underlying = (Contract)legs.last();
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.ASK;
					this.underlyingSign = Sign.PLUS;
					this.legSide = QuoteSide.ASK;
				} else {
					this.underlying = (Contract)legs.first();
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.ASK;
					this.underlyingSign = Sign.MINUS;
					this.legSide = QuoteSide.BID;
				}
			} else {
				if (pos == 0) {
					this.underlying = (Contract)legs.last();
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.BID;
					this.underlyingSign = Sign.PLUS;
					this.legSide = QuoteSide.BID;
				} else {
					this.underlying = (Contract)legs.first();
					this.strategySign = Sign.PLUS;
					this.oppositeSide = QuoteSide.BID;
					this.underlyingSign = Sign.MINUS;
					this.legSide = QuoteSide.ASK;
				}
			}
		}
	}

	/**
	 * @return the outright to be calculated
	 */
	public Contract getOutright() {
		return outright;
	}

	/**
	 * @return the best strategy for the estimation
	 */
	public Strategy getStrategy() {
		return strategy;
	}

	/**
	 * @return the other leg of the calendar spread
	 */
	public Contract getUnderlying() {
		return underlying;
	}

	/**
	 * @return the underlying side
	 */
	public QuoteSide getSide() {
		return side;
	}

	/**
	 * @return the side of the strategy's quote to be used
	 */
	public QuoteSide getLegSide() {
		return legSide;
	}

	/**
	 * @return the side of the other leg's quote to be used
	 */
	public QuoteSide getOppositeSide() {
		return oppositeSide;
	}

	/**
	 * @return the sign of the strategy's price
	 */
	public Sign getUnderlyingSign() {
		return underlyingSign;
	}

	/**
	 * @return the sign of the other leg's price
	 */
	public Sign getStrategySign() {
		return strategySign;
	}
}
// end of file
