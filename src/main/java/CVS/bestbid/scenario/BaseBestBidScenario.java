/*
 * Builds the automated best-bid buy order that the best-bid scenarios submit, and tags each
 * scenario with the test group name "Automated Best Bid" plus the subclass id. The descriptor gets
 * the account, side, quantity, contract, price and three order fields: minimum bid price, maximum
 * bid price and ticks above best bid.
 */
package CVS.bestbid.scenario;

import CVS.contingency.OrderType;
import CVS.contingency.OrderParameter;
import CVS.order.algo.AutoBestBidOrder;
import CVS.orderentry2.AccountDescription;
import app.trading.contingency.SimpleContingencyTest;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.util.ErrorReporter;

public class BaseBestBidScenario extends SimpleContingencyTest {

	public BaseBestBidScenario(String id) {
		super("Automated Best Bid", id);
	}

	protected AutoBestBidOrder createDescriptor(AccountDescription account,
			int qty, Contract contract, double price, double minBidPrice, double maxBidPrice, int ticksAboveBestBid) {
		
		// The descriptor is created before the try, so if any setter throws, the error is reported
		// and the partly filled descriptor is still returned; this method never returns null.
		AutoBestBidOrder desc = new AutoBestBidOrder(OrderType.AUTO_BEST_BID);
		try {
			
			desc.setAccount(account.getDescriptor());
			desc.setBuySell(Side.BUY);
			desc.setQuantity(qty);
			desc.setContract(contract);
			desc.setPrice(price);
			desc.setField(OrderParameter.MIN_BID_PRICE, Double.valueOf(minBidPrice));
			desc.setField(OrderParameter.MAX_BID_PRICE, Double.valueOf(maxBidPrice));
			desc.setField(OrderParameter.TICKS_ABOVE_BEST_BID, Integer.valueOf(ticksAboveBestBid));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CONT - create standard descriptor");
		}
		return desc;
	}

}
