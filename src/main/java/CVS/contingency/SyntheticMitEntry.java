/*
 * Turns a contingent entry into a synthetic MIT order of type SYNTHETIC_MIT_ENTRY.
 */
package CVS.contingency;

import CVS.contract.Contract;

class SyntheticMitEntry extends ContingentEntryOrder {

	public SyntheticMitEntry() {
		super(OrderType.SYNTHETIC_MIT_ENTRY);
	}

	public SyntheticMitEntry(Contract con) {
		super(OrderType.SYNTHETIC_MIT_ENTRY, con);
	}

	@Override
	public CVS.order.OrderType getOrderType2() {
		return CVS.order.OrderType.MIT;
	}

	@Override
	public boolean isEntryEnabled() {
		Contract con = getContract();
		double lastPrice = getLastPrice();
		double avgPrice = getAveragePrice();

		// Entry stays off while either price is NaN; after that, a buy needs
		// compareValues(average, last) to be non-negative and a sell needs it non-positive.
		if (Double.isNaN(avgPrice) || Double.isNaN(lastPrice)) {
			return false;
		}

		return getOrderType() == CVS.order.Side.BUY
			? con.compareValues(avgPrice, lastPrice) >= 0
			: con.compareValues(avgPrice, lastPrice) <= 0;
	}
}
