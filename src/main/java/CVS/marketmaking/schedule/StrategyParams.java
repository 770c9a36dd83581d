/*
 * Holds fifteen values, five strings, five Contracts, four PriceKinds and one StrategyDescriptor,
 * that are assigned only in the constructor and exposed only through getters. Nothing is checked,
 * so any getter may return null. StrategyActivityLog passes an instance into every activity it
 * creates and swaps in a whole new one through setParams.
 */
package CVS.marketmaking.schedule;

import CVS.contract.Contract;

/**
 * Parameters describing a strategy.
 */
public class StrategyParams {

	// fields...................................................................

	private String symbol;
	private String venue;
	private String account;
	private String currency;
	private String label;

	/**
	 * The constructor interleaves these parameters (last, exit, high, stop, low, target), so
	 * callers must pass them in exactly that order, since several share a type and a swap would
	 * still compile.
	 */
	private Contract bidQuote;
	private Contract askQuote;
	private PriceKind entryRule;

	private Contract lastQuote;
	private PriceKind exitRule;
	private Contract highQuote;
	private PriceKind stopRule;
	private Contract lowQuote;
	private PriceKind targetRule;

	private StrategyDescriptor sizing;

	// init.....................................................................

	public StrategyParams(String symbol, String venue, String account,
			String currency, String label, Contract bidQuote, Contract askQuote,
			PriceKind entryRule, Contract lastQuote, PriceKind exitRule,
			Contract highQuote, PriceKind stopRule, Contract lowQuote,
			PriceKind targetRule, StrategyDescriptor sizing) {
		// Stored by reference without copying, so a caller still holding a Contract or descriptor
		// shares it with this object.
		this.symbol = symbol;
		this.venue = venue;
		this.account = account;
		this.currency = currency;
		this.label = label;

		this.bidQuote = bidQuote;
		this.askQuote = askQuote;
		this.entryRule = entryRule;

		this.lastQuote = lastQuote;
		this.exitRule = exitRule;
		this.highQuote = highQuote;
		this.stopRule = stopRule;
		this.lowQuote = lowQuote;
		this.targetRule = targetRule;

		this.sizing = sizing;

	}

	// public api...............................................................

	public String getSymbol() {
		return symbol;
	}

	public String getVenue() {
		return venue;
	}

	public String getAccount() {
		return account;
	}

	public String getCurrency() {
		return currency;
	}

	public String getLabel() {
		return label;
	}

	public Contract getBidQuote() {
		return bidQuote;
	}

	public Contract getAskQuote() {
		return askQuote;
	}

	public PriceKind getEntryRule() {
		return entryRule;
	}

	public Contract getLastQuote() {
		return lastQuote;
	}

	public PriceKind getExitRule() {
		return exitRule;
	}

	public Contract getHighQuote() {
		return highQuote;
	}

	public PriceKind getStopRule() {
		return stopRule;
	}

	public Contract getLowQuote() {
		return lowQuote;
	}

	public PriceKind getTargetRule() {
		return targetRule;
	}

	public StrategyDescriptor getSizing() {
		return sizing;
	}
}
