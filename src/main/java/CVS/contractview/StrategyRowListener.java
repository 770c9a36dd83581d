package CVS.contractview;

import CVS.contract.Strategy;

/** Receives notifications of strategy rows selected by the user.
  */

public interface StrategyRowListener {
	/** Called when the user selects a strategy row.
	  * @param contract The selected strategy
	  */
	
      void onRowUpdated(Strategy contract);
}
