/*
 * Turns a contingent entry into a synthetic STOP order of type SYNTHETIC_STOP_ENTRY, with the MIT
 * entry's price test reversed.
 */
package CVS.contingency;

import CVS.contract.Contract;

class SyntheticStopEntry extends ContingentEntryOrder {

	public SyntheticStopEntry() {
		super(OrderType.SYNTHETIC_STOP_ENTRY);
	}

	public SyntheticStopEntry(Contract con) {
		super(OrderType.SYNTHETIC_STOP_ENTRY, con);
	}

	@Override
	public CVS.order.OrderType getOrderType2() {
		return CVS.order.OrderType.STOP;
	}

	@Override
	public boolean isEntryEnabled() {
		Contract con = getContract();
		double lastPrice = getLastPrice();
		double avgPrice = getAveragePrice();

		// Entry stays off while either price is NaN; after that, a buy needs
		// compareValues(average, last) to be non-positive and a sell needs it non-negative.
		if (Double.isNaN(avgPrice) || Double.isNaN(lastPrice)) {
			return false;
		}

		return getOrderType() == CVS.order.Side.BUY
			? con.compareValues(avgPrice, lastPrice) <= 0
			: con.compareValues(avgPrice, lastPrice) >= 0;
	}
}
