package link;

import CVS.K.algo.Resettable;

/**
 * contract between port and reset provider
 */
public interface SignalLink extends Link {

	/**
	 * returns reset provider
	 */
	Resettable getTarget();

}
