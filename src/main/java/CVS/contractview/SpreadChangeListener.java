package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.OptionRoot;

/**
 * Receives the selection from SpreadSelectorPanel. All three arguments are null when no entry is
 * selected.
 */
public interface SpreadChangeListener {

	/**
	 * Called when the selected spread changes.
	 */
	void onSpreadChanged(Contract front, Contract next, OptionRoot root);
}
