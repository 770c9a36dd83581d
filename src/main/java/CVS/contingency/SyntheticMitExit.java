/*
 * Runs a SYNTHETIC_MIT_EXIT offset order that reports MIT as its order type and fires on a
 * comparison of the offset price with the last price. Constructors attach the root as an order, as
 * a position with its order quantity, as a list of positions or as a contingency.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

class SyntheticMitExit extends ContingentOffsetOrder {

	public SyntheticMitExit() {
		super(OrderType.SYNTHETIC_MIT_EXIT);
	}

	public SyntheticMitExit(CVSOrder root) {
		super(OrderType.SYNTHETIC_MIT_EXIT);
		attachOrder(root);
	}

	public SyntheticMitExit(OrderEntry root) {
		super(OrderType.SYNTHETIC_MIT_EXIT);
		attachPosition(root, root.getOrderQuantity());
	}

	public SyntheticMitExit(ObjectListView root) {
		super(OrderType.SYNTHETIC_MIT_EXIT);
		attachPositions(root);
	}

	public SyntheticMitExit(SimpleContingency root) {
		super(OrderType.SYNTHETIC_MIT_EXIT);
		attachContingency(root);
	}

	@Override
	public int findLargestExitIndex() {
		try {
			// Returns -1 for a buy side and 1 for a sell; any failure is printed and yields 0.
			return computeBuySell() == CVS.order.Side.BUY ? -1 : 1;
		} catch (Throwable e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public boolean getEntryQuantityRaw() {
		try {
			Contract con = getContract();
			double lastPrice = getLastPrice();
			double offsetPrice = computeOffsetPrice();

			// Stays false while either price is NaN or on any error; after that, a buy fires when
			// compareValues(offset, last) is non-negative and a sell when it is non-positive.
			if (Double.isNaN(offsetPrice) || Double.isNaN(lastPrice)) {
				return false;
			}

			return computeBuySell() == CVS.order.Side.BUY
					? con.compareValues(offsetPrice, lastPrice) >= 0 // mit
					: con.compareValues(offsetPrice, lastPrice) <= 0; // mit

		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public CVS.order.OrderType getOrderType3() {
		return CVS.order.OrderType.MIT;
	}


}
