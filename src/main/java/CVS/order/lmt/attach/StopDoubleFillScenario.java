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

/**
 * Stop scenario D. A sell stop is partly filled, repriced, and then given the split exit; entry and
 * placed exits are then filled in turn, two times each. Placed exits fill the first level first.
 */
public class StopDoubleFillScenario extends SplitProfitableExit
{
	public StopDoubleFillScenario()
	{
		super("STOP - D - attach to replaced partial filled order, then fill order and placed two times");
		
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
		appendLog("Fill Order: +2");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 16 placed (4 + 12)");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 2 filled (2 + 0)");
		appendLog("Fill Placed: +3");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 13 placed (1 + 12)");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 5 filled (5 + 0)");
	}
	
	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		// "ECL1-" is used only when the registry has no primary contract.
		String CONTRACT_NAME = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			CONTRACT_NAME = primary.getName();
		}
		Side 	SIDE = Side.SELL;
		int		ENTRY_QTY = 20;
		int		FILL_QTY = 2;
		int		FILL_ORDER_QTY = 3;
		int		FILL_PLACED_QTY = 2;
		int		FILL_ORDER_QTY_2 = 2;
		int		FILL_PLACED_QTY_2 = 3;
		int		ENTRY_PRICE = 50;
		int		ENTRY_PRICE_REPLACE = 60;
		int		OFFSET_1 = 100;
		int		OFFSET_2 = 120;
		// Every total stays at 18: the 20 ordered less the 2 filled before attach. Placed drops
		// only with exit fills.
		int		EXPECTED_TOTAL = 18;
		int		EXPECTED_ENTRY = 0;
		int		EXPECTED_EXIT = 0;
		int		EXPECTED_PLACED = 18;
		int		EXPECTED_UNPLACED = 0;
		int		EXPECTED_ENTRY_2 = 3;
		int		EXPECTED_EXIT_2 = 0;
		int		EXPECTED_PLACED_2 = 18;
		int		EXPECTED_ENTRY_3 = 3;
		int		EXPECTED_EXIT_3 = 2;
		int		EXPECTED_PLACED_3 = 16;
		int		EXPECTED_ENTRY_4 = 5;
		int		EXPECTED_EXIT_4 = 2;
		int		EXPECTED_PLACED_4 = 16;
		int		EXPECTED_ENTRY_5 = 5;
		int		EXPECTED_EXIT_5 = 5;
		int		EXPECTED_PLACED_5 = 13;
		
		// load account
		AccountDescription account = loadAccount(controller, logger);
		// Each failing step returns early, so succeed() is reached only when every step passes.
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
		
		// verification (after first fill order)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY_2, EXPECTED_EXIT_2, EXPECTED_PLACED_2, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// fill placed
		if (fillPlacedOrders(contingency, FILL_PLACED_QTY, controller, logger) != FILL_PLACED_QTY)
		{
			return;
		}
		
		// verification (after first fill placed)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY_3, EXPECTED_EXIT_3, EXPECTED_PLACED_3, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// fill order: each entry fill goes to the order returned by the previous one
		CVSOrder filledOrder3 = fillOrder(filledOrder2, FILL_ORDER_QTY_2, controller, logger);
		if (filledOrder3 == null)
		{
			return;
		}
		
		// verification (after second fill order)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY_4, EXPECTED_EXIT_4, EXPECTED_PLACED_4, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// fill placed
		if (fillPlacedOrders(contingency, FILL_PLACED_QTY_2, controller, logger) != FILL_PLACED_QTY_2)
		{
			return;
		}
		
		// verification (after second fill placed)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY_5, EXPECTED_EXIT_5, EXPECTED_PLACED_5, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// success
		succeed("passed");
	}
}
