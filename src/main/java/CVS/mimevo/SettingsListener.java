/*
 * Callback through which the matrix reports its current contract.
 */
package CVS.mimevo;

import CVS.contract.Contract;

public interface SettingsListener {
	void onSettingsChanged(Contract tc);

}
