/*
 * Runs the basic STOP scale-out scenario: sell 12 as a stop, fill 2, build a three-level exit of 3
 * + 5 + 2 from one price snapshot, attach it straight to the partially filled entry with no
 * repricing, and check the counts once. Any null or false helper result makes execute return
 * before succeed.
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
import CVS.order.algo.ExplicitSplitQuantity;

/**
 * STOP - A
 */

public class OrderEntry extends ScaleOutTest
{

	/**
	 * construct a new test
	 */
	public OrderEntry()
	{
		super("STOP - A - attach to partial filled order");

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
		// No replace step follows, so the exit attaches to the order returned by this fill.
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
		// For SELL the levels are ask minus 50, 52 and 54 ticks, carrying 3, 5 and 2 lots.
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
		// The only count check passes 10, 0, 10, 0, matching the constructor's Buy 10 placed with
		// entry and exit both at 0 filled.
		if (!verifyEntryAndExitPlaced(exit, verifyEntryPlacedQty, 0, verifyExitPlacedQty, 0, con, out))
		{
			return;
		}

		// success

		succeed("passed");
	}

}
