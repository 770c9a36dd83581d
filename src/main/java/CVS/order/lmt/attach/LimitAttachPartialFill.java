/*
 * Places a SELL limit for 20 lots 100 ticks above the displayed ask, fills 2 of them, attaches a
 * split profitable exit whose legs sit 100 and 120 ticks below the bid, and checks that the 18
 * open lots appear as unplaced exit quantity. execute runs its steps in a fixed order, and each
 * step works on the object the previous step returned. A null or false result from any step
 * returns at once, so succeed is reached only when every step passes. All prices come from the one
 * PriceSnapshot read before the order is placed, so entry and exit offsets share the same bid and
 * ask.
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

public class LimitAttachPartialFill extends SplitProfitableExit
{
	public LimitAttachPartialFill()
	{
		super("LMT - A - attach to partial filled order");
		
		// These lines describe the scenario in words, and the constants in execute carry the same
		// numbers, so the two must be changed together.
		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 unplaced (6 + 12)");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
	}
	
	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		// The literal name is used only when the registry has no primary contract.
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
		int		OFFSET_1 = 100;
		int		OFFSET_2 = 120;
		// 18 is the 20 entered minus the 2 filled, and the log's 6 + 12 are the two exit legs that
		// make up that total.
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
		
		// verification
		if (!verifyEntryAndExit(contingency, EXPECTED_TOTAL, EXPECTED_ENTRY, EXPECTED_EXIT, EXPECTED_PLACED, EXPECTED_UNPLACED, controller, logger))
		{
			return;
		}
		
		// success
		succeed("passed");
	}
}
