package link;

import CVS.engine.algo.Resettable;

/**
 * contract between port and reset provider
 */
public interface SignalLink extends Link {

	/**
	 * returns reset provider
	 */
	Resettable getTarget();

}
