/*
 * Builds the sell-side automated best-ask order that each scenario test extending this class
 * places. Subclasses pass only their own test name, and the group name is fixed here.
 */
package CVS.contingency.tests;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.order.algo.AutoBestAskOrder;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.util.ErrorReporter;
import app.trading.contingency.SimpleContingencyTest;

//Sell @ best ask - 1 tick
//+-30 ticks around
public class BestAskTestBase extends SimpleContingencyTest {
	public BestAskTestBase(String _name) {
		super ("Automated Best Ask", _name);
	}
	
	/**
	 * Fills a new AUTO_BEST_ASK descriptor with account, SELL side, quantity, contract and start
	 * price. _minBidPrice and _maxBidPrice become the ask bounds, and _ticksAboveBestBid becomes
	 * the ticks-below-best-ask offset.
	 */
	protected AutoBestAskOrder createBestAskDescriptor (
			AccountDescription _accountDescription,
			int _quantity,
			Contract _contract,
			double _price,
			double _minBidPrice,
			double _maxBidPrice,
			int _ticksAboveBestBid) {
		AutoBestAskOrder descriptor = new AutoBestAskOrder (
														OrderType.AUTO_BEST_ASK);
		try {
			descriptor.setAccount (_accountDescription
					.getDescriptor ());
			descriptor.setBuySell (Side.SELL);
			descriptor.setQuantity (_quantity);
			descriptor.setContract (_contract);
			descriptor.setPrice (_price);
			descriptor.setField (OrderParameter.MIN_ASK_PRICE, Double.valueOf (_minBidPrice));
			descriptor.setField (OrderParameter.MAX_ASK_PRICE, Double.valueOf (_maxBidPrice));
			descriptor.setField (OrderParameter.TICKS_BELOW_BEST_ASK, Integer.valueOf(_ticksAboveBestBid));
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"CONT - create standard descriptor");
		}
		return descriptor;
	}
}
