/*
 * Runs a scale-out scenario that interleaves entry fills and exit fills on a repriced STOP sell:
 * place 12, fill 2, reprice, attach an incremental exit of 10, then fill 3 on the entry, 2 on the
 * exit, 2 on the entry and 3 on the exit, checking the counts after each. Every check goes through
 * the same exit object, so each expectation builds on the fills before it. A null, false or
 * mismatched quantity from any helper makes execute return before succeed.
 */
package CVS.orderflow.orderentry.testing.contingencies.suites.tests;

import CVS.orderflow.tests.ScaleOutTest;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.FixedSplitQuantity;

/**
 * STOP - D
 */
public class DrawerListener extends ScaleOutTest
{

	/**
	 * construct a new test
	 */
	public DrawerListener()
	{
		super("STOP - D - attach to replaced partial filled order, then fill order and placed two times");

		supposeToDo("Order: Sell 12 @ASK + 40 ticks STOP");
		supposeToDo("Fill: +2");
		supposeToDo("Replace: @ASK + 45 ticks");
		supposeToDo("Attach: @BID - 50 ticks, incr qty: 4, per tick increment: 2");
		supposeToDo("Verify: Buy 10 placed (4 + 4 + 2)");
		supposeToDo("Verify: Entry 0 filled");
		supposeToDo("Verify: Exit 0 filled");
		supposeToDo("Fill Order: +3");
		supposeToDo("Verify: Buy 10 placed (4 + 4 + 2)");
		supposeToDo("Verify: Entry 3 filled");
		supposeToDo("Verify: Exit 0 filled");
		supposeToDo("Fill Placed: +2");
		supposeToDo("Verify: Buy 8 placed (2 + 4 + 2)");
		supposeToDo("Verify: Entry 3 filled");
		supposeToDo("Verify: Exit 2 filled");
		supposeToDo("Fill Order: +2");
		supposeToDo("Verify: Buy 8 placed (2 + 4 + 2)");
		supposeToDo("Verify: Entry 5 filled");
		supposeToDo("Verify: Exit 2 filled");
		supposeToDo("Fill Placed: +3");
		supposeToDo("Verify: Buy 5 placed (3 + 2)");
		supposeToDo("Verify: Entry 5 filled");
		supposeToDo("Verify: Exit 5 filled");
	}

	@Override
	protected void execute(ContingencyController con, TestLogger out)
	{
		// Used only when OrderSlotRegistry has no primary contract.
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			contractName = primary.getName();
		}
		Side side = Side.SELL;
		int entryQty = 12;
		int verifyEntryQty = 10;
		int verifyEntryFillQty = 2;
		int orderFill = 3;
		// Running totals: entry fills after attaching go 3, then 3 + 2 = 5 (entryFilledQty3); exit
		// fills go 2, then 2 + 3 = 5; the exit's placed quantity drops 10, 8, 5.
		int placedFill = 2;
		int verifyExitPlacedQty = 10;
		int verifyExitPlacedQty2 = 10;
		int verifyEntryFilledQty3 = orderFill;
		int verifyExitFilledQty3 = 0;
		int stopOffset_ticks = 40;

		int exitPlacedQty2 = 8;
		// Computed as 3 + 2 = 5 from orderFill and placedFill, and passed last in the final check,
		// where it equals the 2 + 3 exit fills.
		int exitFilledQty2 = orderFill + placedFill;
		int replaceOffset_ticks = 45;
		int entryFilledQty3 = 5;
		int entryFillQty2 = 2;
		int placedFill2 = 3;
		int offset;
		int perIncrement = 4;
		int tickIncrement = 2;
		int exitPlacedQty3 = 5;

		// setup variables

		if (loadAccount(con, out) == null)
		{
			return;
		}
		Contract contract;
		PriceSnapshot p;
		CVSOrder order;
		int qty;
		// load the contract

		contract = loadContract(contractName, con, out);
		if (contract == null)
		{
			return;
		}

		// snap the best bid/ask

		p = loadRange(side, contract, con, out);
		if (p == null)
		{
			return;
		}

		// place the order

		double entryPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * stopOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * stopOffset_ticks;
		// For SELL the stop is ask minus 40 ticks, 99.60 with an ask of 100.00 and a tick of 0.01.
		order = placeOrder(side, entryQty, contract, entryPrice, OrderType.STOP, con, out);
		if (order == null)
		{
			return;
		}

		// fill the entry order

		order = fillOrder(order, verifyEntryFillQty, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		// replace the order

		double newPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * replaceOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * replaceOffset_ticks;
		// The repriced stop, ask minus 45 ticks, is the order the exit attaches to.
		order = replaceOrderPrice(order, newPrice, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		// create the scale out

		offset = 50;
		double price = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offset
					 : p.getDisplayAsk() - contract.getTickSize() * offset;
		// The incremental exit takes a total of 10, 4 per increment and a tick increment of 2,
		// starting 50 ticks below the ask for SELL; the split listed in the constructor is 4 + 4 +
		// 2.
		FixedSplitQuantity q = createScaleInByIncrement(order, contract, verifyEntryQty, perIncrement, tickIncrement, price);
		if (q == null)
		{
			return;
		}
		pause();

		// attach the scale out

		OrderContingency exit = attachContingency(q, order, con, out);
		if (exit == null)
		{
			return;
		}
		if (!verifyEntryAndExitPlaced(exit, verifyEntryQty, 0, verifyExitPlacedQty, 0, con, out))
		{
			return;
		}

		// fill the entry order

		order = fillOrder(order, orderFill, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		// verify
		pause();
		if (!verifyEntryAndExitPlaced(exit, verifyEntryQty, verifyEntryFilledQty3,
				verifyExitPlacedQty2, verifyExitFilledQty3, con, out))
		{
			return;
		}

		// fill placed order & verify it

		qty = fillPlacedOrders(exit, placedFill, con, out);
		pause();
		// Each fill of placed exit orders must report exactly the quantity requested.
		if (qty != placedFill)
		{
			return;
		}

		// verify
		pause();
		// After 2 exit lots fill, this check passes 8 placed and 2 filled for the exit.
		if (!verifyEntryAndExitPlaced(exit, verifyEntryQty, verifyEntryFilledQty3,
				exitPlacedQty2, placedFill, con, out))
		{
			return;
		}

		//fill the entry order

		order = fillOrder(order, entryFillQty2, con, out);
		pause();
		if (order == null)
		{
			return;
		}
		// verify
		pause();
		// The entry fill of 2 changes only the entry value, from 3 to 5; the exit values stay at 8
		// and 2.
		if (!verifyEntryAndExitPlaced(exit, verifyEntryQty, entryFilledQty3,
				exitPlacedQty2, placedFill, con, out))
		{
			return;
		}

		// fill placed order & verify it
		qty = fillPlacedOrders(exit, placedFill2, con, out);
		pause();
		if (qty != placedFill2)
		{
			return;
		}
		pause();
		// The last check passes 5 placed and 5 exit fills.
		if (!verifyEntryAndExitPlaced(exit, verifyEntryQty, entryFilledQty3,
				exitPlacedQty3, exitFilledQty2, con, out))
		{
			return;
		}

		// success

		succeed("passed");
	}
}
