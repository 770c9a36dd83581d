/*
 * Runs a scale-out scenario that attaches a three-level exit to a partially filled, repriced STOP
 * sell and then cancels the entry, expecting the exit contingency to reach OrderState2.DELETED.
 * Setup: sell 12 as a stop, fill 2, move the stop, build exit levels of 3 + 5 + 2 = 10 from one
 * price snapshot, then attach. Any null or false helper result makes execute return before
 * succeed.
 */
package CVS.orderflow.orderentry.testing.contingencies.suites.tests;

import CVS.orderflow.tests.ScaleOutTest;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.ExplicitSplitQuantity;

/**
 * STOP - C
 */

public class Indicator2 extends ScaleOutTest
{

	/**
	 * construct a new test
	 */
	public Indicator2()
	{
		super("STOP - C - attach to replaced partial filled order, then cancel order");

		supposeToDo("Order: Sell 12 @ASK + 40 ticks STOP");
		supposeToDo("Fill: +2");
		supposeToDo("Attach: @BID - 3@50, 5@52, 2@54 ticks");
		supposeToDo("Verify: Buy 10 placed (3 + 5 + 2)");
		supposeToDo("Verify: Entry 0 filled");
		supposeToDo("Verify: Exit 0 filled");
	}

	/**
	 * execute this test
	 */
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
		// 10 is the 12 placed less the 2 filled, and also the sum of levelQty.
		int verifyEntryQty = 10;
		int entryFillQty = 2;
		int stopOffset_ticks = 40;
		int replaceOffset_ticks = 45;
		int offsetPrice1_ticks = 50;	// price offset, in ticks from Best
		int offsetPrice2_ticks = 52;	// price offset, in ticks from Best
		int offsetPrice3_ticks = 54;	// price offset, in ticks from Best
		int[] levelQty =
		{
			3, 5, 2
		};
		int verifyExitPlacedQty = 10;
		int verifyEntryPlacedQty = 10;

		// setup variables

		if (loadAccount(con, out) == null)
		{
			return;
		}
		Contract contract;
		PriceSnapshot p;
		CVSOrder order;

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

		order = fillOrder(order, entryFillQty, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		// replace the order

		double newPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * replaceOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * replaceOffset_ticks;
		// The stop moves to ask minus 45 ticks before attaching, so the exit attaches to the
		// replaced order.
		order = replaceOrderPrice(order, newPrice, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		// create the scale out

		double price1 = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offsetPrice1_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * offsetPrice1_ticks;
		double price2 = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offsetPrice2_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * offsetPrice2_ticks;
		double price3 = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offsetPrice3_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * offsetPrice3_ticks;
		// For SELL the levels are ask minus 50, 52 and 54 ticks, each paired with the quantity at
		// the same index.
		ExplicitSplitQuantity q = createScaleInByLevel(order, contract, verifyEntryQty, levelQty,
				new double[]
				{
					price1, price2, price3
				});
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
		//verify exit; should be 0 filled
		if (!verifyEntryAndExitPlaced(exit, verifyEntryPlacedQty, 0, verifyExitPlacedQty, 0, con, out))
		{
			return;
		}

		// The count check before this confirms the exit orders exist before the entry is
		// cancelled; the status check after it looks at the exit, not the entry.
		if (!cancelOrder(order, con, out))
		{
			return;
		}
		// verify the exit is deleted
		if (!verifyStatus(exit, OrderState2.DELETED, con, out))
		{
			return;
		}

		// success

		succeed("passed");
	}
}
