/*
 * Runs a scale-out scenario on a fully filled sell of 6: it attaches a three-level exit of 3 + 2 +
 * 1 to the resulting position, checks the counts, then checks with verifyManual each working order
 * for the account and contract that the exit reports in the EXIT role. A null or false helper
 * result, a null working-order view or a null element makes execute return before succeed. Prices
 * derive from one PriceSnapshot taken at the start.
 */
package CVS.orderflow.orderentry.testing.contingencies.suites.tests;

import CVS.orderflow.tests.ScaleOutTest;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

public class ColumnDef extends ScaleOutTest
{

	public ColumnDef()
	{
		super("POS - D - Manual/Automatic orders verification");

		supposeToDo("Order: Sell 6 @ASK + 50 ticks");
		supposeToDo("Fill: +6");
		supposeToDo("Attach: @BID - 3@50, 2@52, 1@54 ticks");
		supposeToDo("Verify: Buy 6 placed (3 + 2 + 1)");
		supposeToDo("Verify: Entry 6 filled");
		supposeToDo("Verify: Exit 0 filled");
		supposeToDo("Verify if 3 orders are manual: isManual = true");
	}

	/**
	 * execute this test
	 */
	@Override
	protected void execute(ContingencyController con, TestLogger out)
	{
		// Used only when OrderSlotRegistry has no primary contract.
		String contractName = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			contractName = primary.getName();
		}
		final Side side = Side.SELL;
		final int entryQty = 6;
		final int offsetPrice1_ticks = 50;	// price offset, in ticks from Best
		final int offsetPrice2_ticks = 52;	// price offset, in ticks from Best
		final int offsetPrice3_ticks = 54;	// price offset, in ticks from Best
		final int[] levelQty =
		{
			3, 2, 1
		};
		// 3 + 2 + 1 = 6 equals entryQty, so the exit covers the whole filled quantity.
		final int verifyEntryPlacedQty = 6;
		final int verifyExitPlacedQty = entryQty;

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
				? p.getDisplayBid() - contract.getTickSize() * offsetPrice1_ticks
					 : p.getDisplayAsk() + contract.getTickSize() * offsetPrice1_ticks;
		// For SELL the entry goes at ask plus 50 ticks, 100.50 with an ask of 100.00 and a tick of
		// 0.01, through the placeOrder overload without an OrderType.
		order = placeOrder(side, entryQty, contract, entryPrice, con, out);
		if (order == null)
		{
			return;
		}

		// fill the entry order

		order = fillOrder(order, entryQty, con, out);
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
		// For SELL the exit levels are ask minus 50, 52 and 54 ticks, with 3, 2 and 1 lots at the
		// matching index.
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

		// The first position from fetchPositions is cast to FilledOrder and used as the target of
		// the attach.
		OrderContingency exit = attachContingency(q, (FilledOrder) (orders.first()), con, out);
		if (exit == null)
		{
			return;
		}
		if (!verifyEntryAndExit(exit, 0, verifyEntryPlacedQty, 0, verifyExitPlacedQty, 0, con,
				out))
		{
			return;
		}

		// The working orders are read in PAPER trading mode for the loaded account and contract,
		// after the exit's counts have been checked.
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
			// Orders that the exit does not report as EXIT are skipped; the first exit order that
			// fails verifyManual ends the test.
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
