/*
 * Places a SELL STOP for 20 lots 50 ticks below the bid, fills 2, attaches a split profitable exit
 * at 100 and 120 ticks below the bid, and checks that all 18 exit lots are placed. It then reads
 * the paper-mode working orders for the same account and contract, and each order the contingency
 * classes as EXIT must pass verifyManual. Every step takes the result of the one before it. A null
 * or false result returns before succeed.
 */
package CVS.order.lmt.attach;

import CVS.collections.ObjectListView;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

public class SplitProfitableManualAutoVerify extends SplitProfitableExit
{
	public SplitProfitableManualAutoVerify()
	{
		super("STOP - I - Manual/Automatic orders verification");
		
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Verify if 2 orders are manual: isManual = true");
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
		int		ENTRY_PRICE = 50;
		int		OFFSET_1 = 100;
		int		OFFSET_2 = 120;
		int		EXPECTED_TOTAL = 18;
		int		EXPECTED_ENTRY = 0;
		int		EXPECTED_EXIT = 0;
		// Unlike the limit attach tests, this stop scenario expects all 18 exit lots placed and
		// none unplaced.
		int		EXPECTED_PLACED = 18;
		int		EXPECTED_UNPLACED = 0;
		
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

		// add profitable exit
		double offset1Price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * OFFSET_1) : priceRange.getDisplayBid() - (contract.getTickSize() * OFFSET_1);
		double offset2Price = (SIDE == Side.BUY) ? priceRange.getDisplayAsk() + (contract.getTickSize() * OFFSET_2) : priceRange.getDisplayBid() - (contract.getTickSize() * OFFSET_2);
		SplitProfitableExitDescriptor spe = createStandardDescriptor(filledOrder, offset1Price, offset2Price);
		if (spe == null)
		{
			return;
		}
		OrderContingency contingency = attachContingency(spe, filledOrder, controller, logger);
		if (contingency == null)
		{
			return;
		}
		
		// verification (starting point)
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY, EXPECTED_EXIT, EXPECTED_PLACED, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// pause
		pause();
		
		// pause again
		pause();
		
		// get working orders for this account and contract
		ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
		if (orders == null)
		{
			return;
		}
		
		// loop through orders (exit orders should be manual)
		for (Object odr : orders)
		{
			CVSOrder order3 = (CVSOrder)odr;
			// A null element ends the test without success. An empty list skips the loop and
			// reaches succeed.
			if (order3 == null)
			{
				return;
			}
			
			// exit orders of the contingency must be manual
			if (contingency.orderRelation(order3) == ContingencyRole.EXIT)
			{
				if (!verifyManual(order3, logger))
				{
					return;
				}
			}
		}
		
		// success
		succeed("passed");
	}
}
