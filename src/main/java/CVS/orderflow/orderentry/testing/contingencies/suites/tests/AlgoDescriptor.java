/*
 * Runs one scripted scale-out scenario on a partially filled STOP sell: place 12, fill 2, reprice,
 * attach a three-level exit of 10, fill 3 more, save the exit, fill 1 more on the entry and 4 on
 * the exit's placed orders, then load the saved exit back onto the order and check the counts.
 * Every step is a ScaleOutTest helper, and a null, false or short result from any of them makes
 * execute return before succeed. All prices are measured from the single PriceSnapshot taken at
 * the start.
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
import CVS.xml.XmlNode;

/**
 *
 * STOP - E
 *
 */
public class AlgoDescriptor extends ScaleOutTest
{

	/**
	 * construct a new test
	 */
	public AlgoDescriptor()
	{
		super("STOP - E - attach to replaced partial filled order, then fill order, save, fill order, fill placed, load");

		// The supposeToDo lines list the expected script in order; execute does not read them, so
		// editing a number here changes nothing that is placed or checked.
		supposeToDo("Order: Sell 12 @ASK + 40 ticks STOP");
		supposeToDo("Fill: +2");
		supposeToDo("Attach: @BID - 3@50, 5@52, 2@54 ticks");
		supposeToDo("Verify: Buy 10 placed (3 + 5 + 2)");
		supposeToDo("Verify: Entry 0 filled");
		supposeToDo("Verify: Exit 0 filled");
		supposeToDo("Fill Order: +3");
		supposeToDo("Verify: Buy 10 placed (3 + 5 + 2)");
		supposeToDo("Verify: Entry 3 filled");
		supposeToDo("Verify: Exit 0 filled");
		supposeToDo("Save");
		supposeToDo("Fill Order: +1");
		supposeToDo("Fill Placed: +4");
		supposeToDo("Load");
		supposeToDo("Verify: Buy 6 placed (4 + 2)");
		supposeToDo("Verify: Entry 4 filled");
		supposeToDo("Verify: Exit 4 filled");
	}

	@Override
	protected void execute(ContingencyController con, TestLogger out)
	{
		// Used only when OrderSlotRegistry has no primary contract; otherwise the primary
		// contract's name replaces it.
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			contractName = primary.getName();
		}
		Side side = Side.SELL;
		// Quantities chain together: 12 placed less 2 filled leaves the 10 given to the exit,
		// split 3 + 5 + 2 by levelQty; the 3 and 1 entry fills after attaching add up to the 4 in
		// verifyEntryFilledQty3, and 10 less the 4 placed fills gives the 6 in entryPlacedQty2.
		int entryQty = 12;
		int verifyEntryQty = 10;
		int verifyEntryFillQty = 2;
		int orderFill = 3;
		int savedOrderFill = 1;
		int placedFill = 4;
		int[] levelQty =
		{
			3, 5, 2
		};
		int verifyEntryPlacedQty = 10;
		int verifyEntryFilledQty = 10;
		int verifyEntryFilledQty2 = orderFill;
		int verifyEntryFilledQty3 = 4;
		int verifyExitFilledQty2 = 0;
		int verifyExitFilledQty3 = 4;
		int entryPlacedQty2 = 6;
		// The stop sits 40 ticks from the snapshot, the replacement 45, and the three exit levels
		// 50, 52 and 54.
		int stopOffset_ticks = 40;
		int replaceOffset_ticks = 45;
		int offsetPrice1_ticks = 50;	// price offset, in ticks from Best
		int offsetPrice2_ticks = 52;	// price offset, in ticks from Best
		int offsetPrice3_ticks = 54;	// price offset, in ticks from Best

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
		// For SELL the stop price is ask minus 40 ticks, so an ask of 100.00 with a tick size of
		// 0.01 gives 99.60; only the SELL arm runs while side is fixed to SELL.
		order = placeOrder(side, entryQty, contract, entryPrice, OrderType.STOP, con, out);
		if (order == null)
		{
			return;
		}

		// fill the entry order

		order = fillOrder(order, verifyEntryFillQty, con, out);
		pause();
		// fillOrder's result replaces order, so every later call acts on the returned object.
		if (order == null)
		{
			return;
		}

		// replace the order

		double newPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * replaceOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * replaceOffset_ticks;
		// The stop moves 5 ticks further from the ask (45 versus 40), and the returned order is
		// the one the exit attaches to.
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
		// For SELL the levels are ask minus 50, 52 and 54 ticks, 2 ticks apart: 99.50, 99.48 and
		// 99.46 with an ask of 100.00 and a tick of 0.01.
		double price3 = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offsetPrice3_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * offsetPrice3_ticks;
		// The total of 10 equals 3 + 5 + 2, and each quantity pairs with the price at the same
		// index.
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
		if (!verifyEntryAndExitPlaced(exit, verifyEntryPlacedQty, 0, verifyEntryFilledQty, 0, con, out))
		{
			return;
		}

		// fill the entry order

		order = fillOrder(order, orderFill, con, out);
		if (order == null)
		{
			return;
		}

		// verify
		pause();
		// This check differs from the first only in the 3 taken from orderFill.
		if (!verifyEntryAndExitPlaced(exit, verifyEntryPlacedQty, verifyEntryFilledQty2,
				verifyEntryFilledQty, verifyExitFilledQty2, con, out))
		{
			return;
		}

		//save the strategy
		XmlNode node = saveContingency(exit, con, out);
		// node holds the exit as it stands now; the fills that follow happen after this snapshot,
		// so the final check compares the reloaded exit against newer state.
		if (node == null)
		{
			return;
		}
		pause();

		//fill the order
		order = fillOrder(order, savedOrderFill, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		//fill the scale out
		qty = fillPlacedOrders(exit, placedFill, con, out);
		pause();
		// fillPlacedOrders reports how many lots it filled, and anything other than exactly 4 ends
		// the test.
		if (qty != placedFill)
		{
			return;
		}

		// load the exit to an order
		exit = loadContingencyForOrder(node, order, con, out);
		// Loading replaces exit with the contingency built from the saved node on the current
		// order.
		if (exit == null)
		{
			return;
		}
		pause();
		pause();

		//verify the result
		if (!verifyEntryAndExitPlaced(exit, verifyEntryPlacedQty, verifyEntryFilledQty3,
				entryPlacedQty2, verifyExitFilledQty3, con, out))
		{
			// The final expectation passes 10, 4, 6 and 4; succeed is reached only after it holds.
			return;
		}
		// success

		succeed("passed");
	}
}
