/*
 * Callback that receives a front and a next contract with their option root as one pair.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.OptionRoot;

public interface SpreadPairListener {

	void onPairChanged(Contract front, Contract next, OptionRoot type);
}
