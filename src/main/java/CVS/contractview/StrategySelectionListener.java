package CVS.contractview;

import CVS.contract.StrategyType;

/** Enables notifications of user strategy selection in an instance of <code>LegFilterPanel</code>
  */

public interface StrategySelectionListener {
	/**
	 * Receives the chosen strategy type, not a particular strategy contract.
	 */
	void onStrategySelected (StrategyType theItem);
}
