/*
 * Runs the limit attach scenario with two extra stages. After the 2-lot fill, the SELL's price
 * moves from 100 to 105 ticks above the ask before the split profitable exit is attached. After
 * the contingency passes its check of 18 unplaced lots, the entry is cancelled and the contingency
 * must report OrderState2.DELETED. Every step takes the object returned by the step before it, and
 * any null or false result returns before succeed. The contingency created at attach time is the
 * one checked both before and after the cancel.
 */
package CVS.order.lmt.attach;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

public class LimitAttachReplacedCancel extends SplitProfitableExit
{
	public LimitAttachReplacedCancel()
	{
		super("LMT - C - attach to replaced partial filled order, then cancel order");
		
		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 unplaced (6 + 12)");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Cancel");
		appendLog("Verify: DELETED");
	}
	
	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		String CONTRACT_NAME = "ECL1-";		// contract name - we will use primary contract
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			CONTRACT_NAME = primary.getName();
		}
		Side 	SIDE = Side.SELL;
		int		ENTRY_QTY = 20;
		int		FILL_QTY = 2;
		int		ENTRY_PRICE = 100;
		int		ENTRY_PRICE_REPLACE = 105;
		int		OFFSET_1 = 100;
		int		OFFSET_2 = 120;
		int		EXPECTED_TOTAL = 18;
		int		EXPECTED_ENTRY = 0;
		int		EXPECTED_EXIT = 0;
		int		EXPECTED_PLACED = 0;
		int		EXPECTED_UNPLACED = 18;

		// load account
		AccountDescription account = loadAccount(controller, logger);
		if (account == null)
		{
			return;
		}
		
		// load contract
		Contract contract = loadContract(CONTRACT_NAME, controller, logger);
		if (contract == null)
		{
			return;
		}
		
		// load price range
		PriceSnapshot priceRange = loadRange(SIDE, contract, controller, logger);
		if (priceRange == null)
		{
			return;
		}

		// place order
		double	price = (SIDE == Side.BUY) ? priceRange.getDisplayBid() - (contract.getTickSize() * ENTRY_PRICE) : priceRange.getDisplayAsk() + (contract.getTickSize() * ENTRY_PRICE);
		CVSOrder order = placeOrder(SIDE, ENTRY_QTY, contract, price, controller, logger);
		if (order == null)
		{
			return;
		}
		
		// fill order
		CVSOrder filledOrder = fillOrder(order, FILL_QTY, controller, logger);
		if (filledOrder == null)
		{
			return;
		}

		// replace order price
		price = (SIDE == Side.BUY) ? priceRange.getDisplayBid() - (contract.getTickSize() * ENTRY_PRICE_REPLACE) : priceRange.getDisplayAsk() + (contract.getTickSize() * ENTRY_PRICE_REPLACE);
		CVSOrder replacedOrder = replaceOrderPrice(filledOrder, price, controller, logger);
		if (replacedOrder == null)
		{
			return;
		}
		
		// add profitable exit
		double offset1Price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * OFFSET_1) : priceRange.getDisplayBid() - (contract.getTickSize() * OFFSET_1);
		double offset2Price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * OFFSET_2) : priceRange.getDisplayBid() - (contract.getTickSize() * OFFSET_2);
		// The descriptor is built from replacedOrder, so its tick offsets start at the replaced
		// price. With ask 50.02, bid 50.00 and tick 0.01 the legs come out at 207 and 227 ticks.
		SplitProfitableExitDescriptor spe = createStandardDescriptor(replacedOrder, offset1Price, offset2Price);
		if (spe == null)
		{
			return;
		}
		OrderContingency contingency = attachContingency(spe, replacedOrder, controller, logger);
		if (contingency == null)
		{
			return;
		}
		
		// verification
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY, EXPECTED_EXIT, EXPECTED_PLACED, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// cancel order
		if (!cancelOrder(replacedOrder, controller, logger))
		{
			return;
		}
		
		// verification
		if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger))
		{
			return;
		}		
		
		// success
		succeed("passed");
	}
}
