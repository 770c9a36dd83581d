/*
 * Runs an acceptance scenario for an iceberg sell order of 10 that shows 3 at a time, where the
 * second displayed slice is resized from 3 to 5 before it is filled. execute resolves the symbol,
 * account, contract and price snapshot, creates the iceberg contingency, then alternates
 * waitForNewOrder, verifyEntryAndExit, recordOrderIds and fillOrder. Each helper reports failure
 * by returning null or false, and execute then returns at once, so succeed is reached only after
 * the final COMPLETED check.
 */
package CVS.icebergtests;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.IcebergOrder;
import CVS.orderentry2.AccountDescription;

public class IcebergCancelReplaceSecondOrder extends IcebergScenario
{
	public IcebergCancelReplaceSecondOrder()
	{
		super("M - CXL/R quantity to second placed order");

		// These log lines are plain literals, separate from the constants in execute, so a change
		// to one must be copied to the other by hand.
		appendLog("Placed new Iceberg: Sell 10, initial quantity = 3, incremental quantity = 3");
		appendLog("Verify: Sell 3 placed");
		appendLog("Verify: Sell 7 unplaced (3 + 3 + 1)");
		appendLog("Verify: Exit 0 filled");

		appendLog("Fill order: +3");
		appendLog("Verify: Sell 3 placed");
		appendLog("Verify: Sell 4 unplaced (3 + 1)");
		appendLog("Verify: Exit 3 filled");

		appendLog("Cxl/r qty 3 -> 5");
		appendLog("Verify: Sell 5 placed");
		appendLog("Verify: Sell 4 unplaced (3 + 1)");
		appendLog("Verify: Exit 3 filled");

		appendLog("Fill order: +5");
		appendLog("Verify: Sell 2 placed");
		appendLog("Verify: Sell 0 unplaced");
		appendLog("Verify: Exit 8 filled");

		appendLog("Fill order: +2");
		appendLog("Verify: Sell 0 placed");
		appendLog("Verify: Sell 0 unplaced");
		appendLog("Verify: Exit 10 filled");

		appendLog("Verify: COMPLETED");
	}

	@Override
	protected void execute(ContingencyController cc, TestLogger l)
	{
		// TEST PARAMETERS

		// 1. ORDER PARAMS

		String symbol = "ECL1-";
		{
			// The default symbol is kept only when the registry has no primary contract; otherwise
			// that contract's name replaces it.
			final Contract primary = OrderSlotRegistry.getInstance().
					getPrimary();
			if(primary!=null)
			{
				symbol = primary.getName();
			}
		}

		final Side side = Side.SELL;

		final int qty = 10;
		final int minQty = 3;
		final int incQty = 3;

		// parks it out of the market
		final int priceOffset = 50;

		// 2. CHECKPOINT 1

		final int chk1_exit = 0;
		final int chk1_filled = 0;
		final int chk1_placed = 3;
		final int chk1_unplaced = 7;
		// At every checkpoint, exit plus total equals qty: 0 + 10 here, then 3 + 7, 8 + 2 and 10 +
		// 0.
		final int chk1_total = chk1_filled + chk1_placed + chk1_unplaced;

		// 3. CHECKPOINT 2

		final int chk2_exit = 3;
		final int chk2_filled = 0;
		final int chk2_placed = 3;
		final int chk2_unplaced = 4;
		final int chk2_total = chk2_filled + chk2_placed + chk2_unplaced;

		// 4. CHECKPOINT 3

		final int repl_qty = 5;

		// Once the resized slice of 5 is filled, exit is 3 + 5 = 8, and the 2 left out of 10 are
		// all placed.
		final int chk3_exit = 8;
		final int chk3_filled = 0;
		final int chk3_placed = 2;
		final int chk3_unplaced = 0;
		final int chk3_total = chk3_filled + chk3_placed + chk3_unplaced;

		// 5. TEST COMPLETE

		final int chk4_exit = 10;
		final int chk4_filled = 0;
		final int chk4_placed = 0;
		final int chk4_unplaced = 0;
		final int chk4_total = chk4_filled + chk4_placed + chk4_unplaced;

		// TEST EXECUTION

		// 0. PRELIMINARY STEPS

		final AccountDescription account = loadAccount(cc, l);
		if(account==null)
		{
			return;
		}

		final Contract contract = loadContract(symbol, cc, l);
		if(contract==null)
		{
			return;
		}

		// The snapshot sets the limit price: for SELL it is the displayed ask plus priceOffset
		// ticks, so an ask of 100.00 with a 0.25 tick gives 112.50.
		final PriceSnapshot prices = loadRange(side, contract, cc, l);
		if(prices==null)
		{
			return;
		}

		// 1. CREATE NEW ICEBERG

		final IcebergOrder order = createIcebergDescriptor(account, side,
				contract, qty, minQty, incQty,
				(side==Side.BUY ? prices.getDisplayBid() : prices.getDisplayAsk()) -
						(side==Side.BUY ? 1 : -1)*(priceOffset*
								contract.getTickSize()));
		if(order==null)
		{
			return;
		}

		final OrderContingency iceberg = createContingency(account, order, cc,
				l);
		if(iceberg==null)
		{
			return;
		}

		// 2. VERIFY CHECK 1

		final CVSOrder placed1 = waitForNewOrder(iceberg, cc, l);
		if(placed1==null)
		{
			return;
		}

		if(!verifyEntryAndExit(iceberg, chk1_total, chk1_filled, chk1_exit,
				chk1_placed, chk1_unplaced, cc, l))
		{
			return;
		}

		// 3. CHECKPOINT 1 -> 2

		recordOrderIds(iceberg, cc, l);

		// The first slice of 3 is filled whole. The returned order is only checked for null; the
		// next working slice comes from waitForNewOrder.
		final CVSOrder placed2 = fillOrder(placed1, chk1_placed, cc, l);
		if(placed2==null)
		{
			return;
		}

		// 4.VERIFY CHECK 2

		final CVSOrder placed3 = waitForNewOrder(iceberg, cc, l);
		if(placed3==null)
		{
			return;
		}

		if(!verifyEntryAndExit(iceberg, chk2_total, chk2_filled, chk2_exit,
				chk2_placed, chk2_unplaced, cc, l))
		{
			return;
		}

		// 5. CHECKPOINT 2 -> 3

		final CVSOrder replaced1 = replaceOrderQty(placed3, repl_qty, cc, l);
		// replaceOrderQty acts on placed3, the second slice, and changes it from 3 to repl_qty;
		// the replaced1 it returns is the order filled next.
		if(replaced1==null)
		{
			return;
		}

		recordOrderIds(iceberg, cc, l);

		final CVSOrder placed4 = fillOrder(replaced1, repl_qty, cc, l);
		if(placed4==null)
		{
			return;
		}

		// 6. VERIFY CHECK 3

		final CVSOrder placed5 = waitForNewOrder(iceberg, cc, l);
		if(placed5==null)
		{
			return;
		}

		if(!verifyEntryAndExit(iceberg, chk3_total, chk3_filled, chk3_exit,
				chk3_placed, chk3_unplaced, cc, l))
		{
			return;
		}

		// 7. CHECKPOINT 3 -> 4

		final CVSOrder placed6 = fillOrder(placed5, chk3_placed, cc, l);
		// After the last fill of 2 nothing remains to place, so no waitForNewOrder comes before
		// the final quantity check.
		if(placed6==null)
		{
			return;
		}

		// 8. VERIFY CHECK 4

		if(!verifyEntryAndExit(iceberg, chk4_total, chk4_filled, chk4_exit,
				chk4_placed, chk4_unplaced, cc, l))
		{
			return;
		}
		if(!verifyStatus(iceberg, OrderState2.COMPLETED, cc, l))
		{
			return;
		}

		// 9. TEST COMPLETED

		succeed("passed");
	}
}
