/*
 * A SuccessResult whose message and string form are "Market opened".
 */
package CVS.marketmaking.schedule;

public class MarketOpenedEvent extends SuccessResult {

	public MarketOpenedEvent() {
		super("Market opened");
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
}
