/*
 * Puts a split profitable exit on a replaced, partly filled SELL stop, then fills the entry, fills
 * placed exit orders and finally cuts the entry's quantity. After each step the contingency's
 * total, entry fills, exit fills, and placed and unplaced counts must match the stage's constants.
 * Each step works on the order returned by the step before, and any null, false or mismatched
 * result returns before succeed.
 */
package CVS.order.lmt.attach;

import CVS.order.OrderType;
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

public class SplitProfitableStopH extends SplitProfitableExit
{
	public SplitProfitableStopH()
	{
		super("STOP - H - attach to replaced partial filled order, then fill order, fill placed, replace order quantity");
		
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Replace: @BID - 60 ticks");
		appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Order: +3");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Placed: +2");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 16 placed (4 + 12)");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 2 filled (2 + 0)");
		appendLog("Replace: 10 / 15 instead of 15 / 20");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 11 placed (2 + 9)");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 2 filled (2 + 0)");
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
		// After the first 2-lot fill, 3 more entry lots fill and then 2 placed exit lots.
		// REPLACE_QTY then cuts the entry, per the log, from 15 remaining of 20 to 10 of 15.
		int		FILL_ORDER_QTY = 3;
		int		FILL_PLACED_QTY = 2;
		int		REPLACE_QTY = 10;
		int		ENTRY_PRICE = 50;
		int		ENTRY_PRICE_REPLACE = 60;
		int		OFFSET_1 = 100;
		int		OFFSET_2 = 120;
		int		EXPECTED_TOTAL = 18;
		int		EXPECTED_ENTRY = 0;
		int		EXPECTED_EXIT = 0;
		int		EXPECTED_PLACED = 18;
		int		EXPECTED_UNPLACED = 0;
		int		EXPECTED_TOTAL_2 = 18;
		int		EXPECTED_ENTRY_2 = 3;
		int		EXPECTED_EXIT_2 = 0;
		int		EXPECTED_PLACED_2 = 18;
		int		EXPECTED_UNPLACED_2 = 0;
		int		EXPECTED_TOTAL_3 = 18;
		int		EXPECTED_ENTRY_3 = 3;
		int		EXPECTED_EXIT_3 = 2;
		int		EXPECTED_PLACED_3 = 16;
		int		EXPECTED_UNPLACED_3 = 0;
		// The total drops from 18 to 13, matching the 5 lots removed by the quantity replace.
		// Placed becomes 13 - 2 exit lots already filled = 11.
		int		EXPECTED_TOTAL_4 = 13;
		int		EXPECTED_ENTRY_4 = 3;
		int		EXPECTED_EXIT_4 = 2;
		int		EXPECTED_PLACED_4 = 11;
		int		EXPECTED_UNPLACED_4 = 0;
		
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
		double	price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * ENTRY_PRICE) : priceRange.getDisplayBid() - (contract.getTickSize() * ENTRY_PRICE);
		CVSOrder order = placeOrder(SIDE, ENTRY_QTY, contract, price, OrderType.STOP, controller, logger);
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
		price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * ENTRY_PRICE_REPLACE) : priceRange.getDisplayBid() - (contract.getTickSize() * ENTRY_PRICE_REPLACE);
		CVSOrder replacedOrder = replaceOrderPrice(filledOrder, price, controller, logger);
		if (replacedOrder == null)
		{
			return;
		}
		
		// add profitable exit
		double offset1Price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * OFFSET_1) : priceRange.getDisplayBid() - (contract.getTickSize() * OFFSET_1);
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
		
		// verification (starting point)
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY, EXPECTED_EXIT, EXPECTED_PLACED, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// fill order
		CVSOrder filledOrder2 = fillOrder(replacedOrder, FILL_ORDER_QTY, controller, logger);
		if (filledOrder2 == null)
		{
			return;
		}
		
		// verification (after first fill)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL_2, EXPECTED_ENTRY_2, EXPECTED_EXIT_2, EXPECTED_PLACED_2, EXPECTED_UNPLACED_2, controller, logger))
		{
			return;
		}
		
		// fill placed
		int actualQty = fillPlacedOrders(contingency, FILL_PLACED_QTY, controller, logger);
		if (actualQty != FILL_PLACED_QTY)
		{
			return;
		}
		
		// verification (after second fill)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL_3, EXPECTED_ENTRY_3, EXPECTED_EXIT_3, EXPECTED_PLACED_3, EXPECTED_UNPLACED_3, controller, logger))
		{
			return;
		}
		
		// replace order quantity
		CVSOrder replacedOrder2 = replaceOrderQty(filledOrder2, REPLACE_QTY, controller, logger);
		if (replacedOrder2 == null)
		{
			return;
		}
		
		// verification (after replace) 
		pause();
		// Entry and exit fills are unchanged by the replace. Only the total and the placed count
		// shrink, with the log's 2 + 9 showing the second leg cut from 12 to 9.
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL_4, EXPECTED_ENTRY_4, EXPECTED_EXIT_4, EXPECTED_PLACED_4, EXPECTED_UNPLACED_4, controller, logger))
		{
			return;
		}
		
		// success
		succeed("passed");
	}
}
