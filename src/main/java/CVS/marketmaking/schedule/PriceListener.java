/*
 * Receives recalculated bid and ask prices, one side alone or both together.
 */
package CVS.marketmaking.schedule;

/** Value changes notification receiver.
 */
public interface PriceListener {
	void onBothChanged( double bid, double ask ) ;
	void onBidChanged( double bid ) ;
	void onAskChanged( double ask ) ;
}
