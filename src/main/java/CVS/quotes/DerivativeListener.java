package CVS.quotes;

import CVS.derivatives2.Contract;
import CVS.derivatives2.StrikeQuote;

/**
 * The listener that is notified of changes to the derivative set
 */
public interface DerivativeListener {

	/**
	 * Notify that a new derivative has been received.
	 * 
	 * @param underlying
	 *            - the underlying security for the derivative set
	 * @param derivative
	 *            - the derivative added to the derivative set
	 */
	public void onDerivativeAdded(Contract underlying, StrikeQuote derivative);
}
