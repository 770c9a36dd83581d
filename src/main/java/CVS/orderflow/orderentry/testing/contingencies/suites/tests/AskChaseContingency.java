/*
 * Runs a scale-out scenario in which the exit attaches to a filled position instead of a working
 * order: sell 7, fill all 7, attach a three-level buy exit of 2 + 4 + 1, save it, fill 3 of its
 * placed orders, then load the saved exit onto the entry order and check the counts. Every step is
 * a ScaleOutTest helper, and a null, false or short result makes execute return before succeed.
 * All prices come from the one PriceSnapshot taken at the start.
 */
package CVS.orderflow.orderentry.testing.contingencies.suites.tests;

import CVS.orderflow.tests.ScaleOutTest;
import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.xml.XmlNode;

/**
 * POS - C
 */

public class AskChaseContingency extends ScaleOutTest
{
	/**
	 * construct a new test
	 */
	public AskChaseContingency()
	{
		super("POS - C - attach to a position, save, fill placed, load");

		supposeToDo("Order: Sell 7 @ASK + 50 ticks");
		supposeToDo("Fill: +6");
		supposeToDo("Attach: @BID - 2@50, 4@53, 1@56 ticks");
		supposeToDo("Verify: Buy 7 placed (2 + 4 + 1)");
		supposeToDo("Verify: Entry 7 filled");
		supposeToDo("Verify: Exit 0 filled");
		supposeToDo("Save");
		supposeToDo("Fill Placed: +3");
		supposeToDo("Load");
		supposeToDo("Verify: Buy 4 placed (3 + 1)");
		supposeToDo("Verify: Entry 7 filled");
		supposeToDo("Verify: Exit 3 filled");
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
		int entryQty = 7;
		// 7 equals the level split 2 + 4 + 1; after 3 exit lots fill, 4 stay placed, which is
		// verifyExitPlacedQty2.
		int exitFillQty = 3;
		int offsetPrice1_ticks = 50;	// price offset, in ticks from Best
		int offsetPrice2_ticks = 53;	// price offset, in ticks from Best
		int offsetPrice3_ticks = 56;	// price offset, in ticks from Best
		int[] levelQty =
		{
			2, 4, 1
		};
		int verifyEntryPlacedQty = 7;
		int verifyExitPlacedQty = 7;
		int verifyEntryQty = 7;
		int verifyExitQty = 3;
		int verifyExitPlacedQty2 = 4;

		// setup variables

		AccountDescription account = loadAccount(con, out);
		if (account == null)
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
				? p.getDisplayBid() - contract.getTickSize() * offsetPrice1_ticks
					 : p.getDisplayAsk() + contract.getTickSize() * offsetPrice1_ticks;
		// This entry uses the placeOrder overload with no OrderType and sits on the far side of
		// the market: for SELL, ask plus 50 ticks, or 100.50 with an ask of 100.00 and a tick of
		// 0.01.
		order = placeOrder(side, entryQty, contract, entryPrice, con, out);
		if (order == null)
		{
			return;
		}

		// fill the entry order

		order = fillOrder(order, entryQty, con, out);
		pause();
		// The fill covers the whole entryQty of 7.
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
		// For SELL the exit levels are ask minus 50, 53 and 56 ticks, or 99.50, 99.47 and 99.44
		// with an ask of 100.00 and a tick of 0.01.
		ExplicitSplitQuantity q = createScaleInByLevel(order, contract, entryQty, levelQty,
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

		ObjectList orders = fetchPositions(order, con, out);
		if (orders == null)
		{
			return;
		}

		// Only the first element of the positions list is used, cast to FilledOrder, so the exit
		// attaches to that position and not to order.
		OrderContingency exit = attachContingency(q, (FilledOrder) (orders.first()), con, out);
		if (exit == null)
		{
			return;
		}
		// The first check passes 0, 7, 0, 7, 0 and the last passes 0, 7, 3, 4, 0; they differ only
		// where the 3 filled and 4 remaining exit lots go.
		if (!verifyEntryAndExit(exit, 0, verifyEntryPlacedQty, 0, verifyExitPlacedQty, 0, con,
				out))
		{
			return;
		}

		// save the exit
		XmlNode node = saveContingency(exit, con, out);
		// node captures the exit before any of its orders fill, so the later load starts from this
		// earlier state.
		if (node == null)
		{
			return;
		}
		pause();

		//fill the scale out
		int qty = fillPlacedOrders(exit, exitFillQty, con, out);
		pause();
		// Anything other than exactly 3 lots filled ends the test.
		if (qty != exitFillQty)
		{
			return;
		}

		// load the exit to an order
		exit = loadContingencyForOrder(node, order, con, out);
		// The saved exit is loaded onto the entry order, not onto the position it was first
		// attached to.
		if (exit == null)
		{
			return;
		}
		pause();

		// verify
		pause();
		if (!verifyEntryAndExit(exit, 0, verifyEntryQty,
				verifyExitQty, verifyExitPlacedQty2, 0, con, out))
		{
			return;
		}

		// success

		succeed("passed");
	}

}
