/*
 * Carries what steps need while playing: a paper flag that selects TradingMode PAPER or LIVE, the
 * graph Step.execute updates, and two account objects. With the no-argument constructor the flag
 * is false and the graph is null, so getMode returns LIVE and Step.execute returns before running
 * anything.
 */
package CVS.sequence.player;

import CVS.scenario.test.ContingencyQuote;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;

public class PlayerSettings {
	private boolean paper;
	private ContingencyQuote executionGraph;
	private AccountDescription pace;
	private AccountGroup2 output;

	public PlayerSettings() {}

	public PlayerSettings(final boolean paper, final ContingencyQuote executionGraph, final AccountDescription pace, final AccountGroup2 output) {
		this.paper = paper;
		this.executionGraph = executionGraph;
		this.pace = pace;
		this.output = output;
	}

	public TradingMode getMode() {
		return this.paper ? TradingMode.PAPER : TradingMode.LIVE;
	}

	public ContingencyQuote getGraph() {
		return this.executionGraph;
	}

	public AccountDescription getPace() {
		return this.pace;
	}

	public AccountGroup2 getOutput() {
		return this.output;
	}
}
