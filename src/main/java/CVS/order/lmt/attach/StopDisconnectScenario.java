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
 * Stop scenario F. A sell stop is partly filled, repriced, and then given the split exit. Fills on
 * both the entry and a placed exit happen while disconnected, and the counts must be right after
 * reconnect.
 */
public class StopDisconnectScenario extends SplitProfitableExit
{
	public StopDisconnectScenario()
	{
		super("STOP - F - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect, fill order");
		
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
		appendLog("Disconnect");
		appendLog("Fill Order: +1");
		appendLog("Fill Placed: +3");
		appendLog("Reconnect");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 15 placed (3 + 12)");
		appendLog("Verify: Entry 4 filled");
		appendLog("Verify: Exit 3 filled (3 + 0)");
		appendLog("Fill Order: +2");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 15 placed (3 + 12)");
		appendLog("Verify: Entry 6 filled");
		appendLog("Verify: Exit 3 filled (3 + 0)");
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
		int		FILL_ORDER_QTY_2 = 1;
		int		FILL_PLACED_QTY = 3;
		int		FILL_ORDER_QTY_3 = 2;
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
		// The fills made while disconnected show after the reconnect: entry 3 + 1, and the placed
		// fill of 3 taken from the first level, which leaves 15 placed (3 + 12).
		int		EXPECTED_ENTRY_3 = 4;
		int		EXPECTED_EXIT_3 = 3;
		int		EXPECTED_PLACED_3 = 15;
		int		EXPECTED_ENTRY_4 = 6;
		int		EXPECTED_EXIT_4 = 3;
		int		EXPECTED_PLACED_4 = 15;
		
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
		
		// verification (after first fill)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY_2, EXPECTED_EXIT_2, EXPECTED_PLACED_2, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		// The placed exit is fetched before the disconnect, so there is an order to fill while the
		// connection is down.
		CVSOrder placedOrder = waitForFirstOrder(contingency, controller, logger);
		if (placedOrder == null)
		{
			return;
		}
		
		// disconnect
		if (!disconnect(controller, logger))
		{
			return;
		}
		
		// fill order
		pause();
		CVSOrder filledOrder3 = fillOrder(filledOrder2, FILL_ORDER_QTY_2, controller, logger);
		if (filledOrder3 == null)
		{
			reconnect(controller, logger);
			return;
		}
		
		// fill placed
		pause();
		if (fillOrder(replaceTopOrder(placedOrder, controller, logger), FILL_PLACED_QTY, controller, logger) == null)
		{
			reconnect(controller, logger);
			return;
		}
		
		// reconnect
		pause();
		if (!reconnect(controller, logger))
		{
			return;
		}
		
		// verification (after reconnect)
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY_3, EXPECTED_EXIT_3, EXPECTED_PLACED_3, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// fill order
		CVSOrder filledOrder4 = fillOrder(filledOrder3, FILL_ORDER_QTY_3, controller, logger);
		if (filledOrder4 == null)
		{
			return;
		}
		
		// verification (after fill order)
		pause();
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY_4, EXPECTED_EXIT_4, EXPECTED_PLACED_4, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// success
		succeed("passed");
	}
}
