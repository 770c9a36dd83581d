/*
 * A SuccessResult whose message and string form are "Market resumed".
 */
package CVS.marketmaking.schedule;

public class MarketResumedEvent extends SuccessResult {

	public MarketResumedEvent() {
		super("Market resumed");
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
}
