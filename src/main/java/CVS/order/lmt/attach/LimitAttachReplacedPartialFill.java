/*
 * Places a SELL limit for 20 lots 100 ticks above the ask and fills 2. It then moves the order to
 * 105 ticks above the ask, attaches a split profitable exit 100 and 120 ticks below the bid, and
 * checks that the 18 remaining lots are all unplaced with nothing filled. The steps run in a fixed
 * order, and each takes the order returned by the step before it. Any null or false result returns
 * immediately, so succeed is reached only after the final verification.
 */
package CVS.order.lmt.attach;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

public class LimitAttachReplacedPartialFill extends SplitProfitableExit
{
	public LimitAttachReplacedPartialFill()
	{
		super("LMT - B - attach to replaced partial filled order");
		
		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 unplaced (6 + 12)");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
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
		// replacedOrder, not filledOrder, is passed on from here, so the exit offsets and the
		// attachment both use the replaced price.
		CVSOrder replacedOrder = replaceOrderPrice(filledOrder, price, controller, logger);
		if (replacedOrder == null)
		{
			return;
		}
		
		// add profitable exit
		double offset1Price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * OFFSET_1) : priceRange.getDisplayBid() - (contract.getTickSize() * OFFSET_1);
		// Both target prices come from the original snapshot, so the replace widens the gap
		// between entry and exits by 5 ticks. With bid equal to ask, leg one is 205 ticks from the
		// entry instead of 200.
		double offset2Price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * OFFSET_2) : priceRange.getDisplayBid() - (contract.getTickSize() * OFFSET_2);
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
		
		// success
		succeed("passed");
	}
}
