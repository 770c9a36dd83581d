/*
 * Declares how a contingency exposes its OrderContingency details, is switched on, off and reset,
 * and relates to or chains with another.
 */
package CVS.contingency2;

import CVS.contingency.OrderContingency;

interface Contingency {

	OrderContingency getDetails();
	
	void activate();
	void deactivate();
	boolean isCompatibleWith(Contingency contingency);
	boolean overlaps(Contingency contingency);
	void chain(Contingency contingency);
	
	void reset();	
}
