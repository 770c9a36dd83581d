package CVS.orderflow.orderentry.testing.contingencies.suites.tests;

import CVS.orderflow.tests.ScaleOutTest;
import CVS.collections.ObjectListView;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

/**
 * STOP - G: builds a three-level scale out on a partly filled stop entry, then checks that its
 * working exit orders are manual.
 */
public class StopManualVerifyScenario extends ScaleOutTest
{

	public StopManualVerifyScenario()
	{
		super("STOP - G - Manual/Automatic orders verification");

		supposeToDo("Order: Sell 12 @ASK - 40 ticks STOP");
		supposeToDo("Fill: +2");
		supposeToDo("Attach: @BID - 3@50, 5@52, 2@54 ticks");
		supposeToDo("Verify: Buy 10 placed (3 + 5 + 2)");
		supposeToDo("Verify: Entry 0 filled");
		supposeToDo("Verify: Exit 0 filled");
		supposeToDo("Verify if 3 orders are manual: isManual = true");
	}

	/**
	 * execute this test
	 */
	@Override
	protected void execute(ContingencyController con, TestLogger out)
	{
		String contractName = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			contractName = primary.getName();
		}
		final Side side = Side.SELL;
		final int entryQty = 12;
		final int entryFillQty = 2;
		// 12 ordered minus the 2 filled.
		final int verifyEntryQty = 10;
		final int stopOffset_ticks = 40;
		final int offsetPrice1_ticks = 50;	// price offset, in ticks from Best
		final int offsetPrice2_ticks = 52;	// price offset, in ticks from Best
		final int offsetPrice3_ticks = 54;	// price offset, in ticks from Best
		// 3 + 5 + 2 = 10, matching verifyEntryQty.
		final int[] levelQty =
		{
			3, 5, 2
		};

		// setup variables

		final AccountDescription account = loadAccount(con, out);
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

		final double entryPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * stopOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * stopOffset_ticks;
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

		// create the scale out

		final double price1 = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offsetPrice1_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * offsetPrice1_ticks;
		final double price2 = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offsetPrice2_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * offsetPrice2_ticks;
		final double price3 = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offsetPrice3_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * offsetPrice3_ticks;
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
		if (!verifyEntryAndExitPlaced(exit, verifyEntryQty, 0, verifyEntryQty, 0, con, out))
		{
			return;
		}

		pause();
		// verify that the exit orders among the working orders are manual
		ObjectListView oolv = OrderEntryAPI.getInstance().
				getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
		if (oolv == null)
		{
			return;
		}
		for (Object obj : oolv)
		{
			CVSOrder order1 = (CVSOrder) obj;
			if (order1 == null)
			{
				return;
			}
			if (exit.orderRelation(order1) == ContingencyRole.EXIT)
			{
				if (!verifyManual(order1, out))
				{
					return;
				}
			}
		}

		// success

		succeed("passed");
	}

}
