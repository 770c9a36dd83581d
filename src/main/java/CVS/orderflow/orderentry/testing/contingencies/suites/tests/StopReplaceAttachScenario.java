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
 * STOP - F
 */

public class StopReplaceAttachScenario extends ScaleOutTest
{

	/**
	 * construct a new test
	 */
	public StopReplaceAttachScenario()
	{
		super("STOP - F - attach to replaced order");

		supposeToDo("Order: Sell 12 @ASK - 40 ticks STOP");
		supposeToDo("Replace: @ASK - 45 ticks");
		supposeToDo("Attach: @BID - 3@50, 5@52, 4@54 ticks");
		supposeToDo("Verify: Buy 12 placed (3 + 5 + 4)");
		supposeToDo("Verify: Entry 0 filled");
		supposeToDo("Verify: Exit 0 filled");
	}

	/**
	 * execute this test
	 */
	@Override
	protected void execute(ContingencyController con, TestLogger out)
	{
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			contractName = primary.getName();
		}
		Side side = Side.SELL;
		int entryQty = 12;
		int stopOffset_ticks = 40;
		int replaceOffset_ticks = 45;
		int offsetPrice1_ticks = 50;	// price offset, in ticks from Best
		int offsetPrice2_ticks = 52;	// price offset, in ticks from Best
		int offsetPrice3_ticks = 54;	// price offset, in ticks from Best
		// 3 + 5 + 4 = 12, the whole unfilled entry.
		int[] levelQty =
		{
			3, 5, 4
		};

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
		order = placeOrder(side, entryQty, contract, entryPrice, OrderType.STOP, con, out);
		if (order == null)
		{
			return;
		}

		// replace the order price

		double newPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * replaceOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * replaceOffset_ticks;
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
		// Levels are offset from the replaced order's price.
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

		OrderContingency exit = attachContingency(q, order, con, out);
		if (exit == null)
		{
			return;
		}
		if (!verifyEntryAndExitPlaced(exit, entryQty, 0, entryQty, 0, con, out))
		{
			return;
		}

		// success

		succeed("passed");
	}

}
