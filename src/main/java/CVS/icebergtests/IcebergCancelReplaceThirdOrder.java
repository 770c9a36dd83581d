/*
 * Runs an acceptance scenario for an iceberg sell order of 25 that shows 2 first and then 6 per
 * slice, where the third displayed slice is cut from 6 to 3 before it is filled. execute resolves
 * the symbol, account, contract and prices, and creates the contingency. It then repeats a cycle
 * of waitForNewOrder, verifyEntryAndExit, recordOrderIds and fillOrder through seven checkpoints.
 * Any null or false helper result ends execute early, so succeed runs only after the COMPLETED
 * check. The constructor only writes the expected plan to the log.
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

public class IcebergCancelReplaceThirdOrder extends IcebergScenario
{
	public IcebergCancelReplaceThirdOrder()
	{
		super("L - CXL/R quantity to third placed order");

		// Slices use the initial size first, then the incremental size, with the last slice taking
		// the rest: 25 = 2 + 6 + 6 + 6 + 5.
		appendLog("Placed new Iceberg: Sell 25, initial quantity = 2, incremental quantity = 6");
		appendLog("Verify: Sell 2 placed");
		appendLog("Verify: Sell 23 unplaced (6 + 6 + 6 + 5)");
		appendLog("Verify: Exit 0 filled");

		appendLog("Fill order: +2");
		appendLog("Verify: Sell 6 placed");
		appendLog("Verify: Sell 17 unplaced (6 + 6 + 5)");
		appendLog("Verify: Exit 2 filled");

		appendLog("Fill order: +6");
		appendLog("Verify: Sell 6 placed");
		appendLog("Verify: Sell 11 unplaced (6 + 5)");
		appendLog("Verify: Exit 8 filled");

		appendLog("Cxl/r qty (6 -> 3)");
		appendLog("Verify: Sell 3 placed");
		appendLog("Verify: Sell 11 unplaced (6 + 5)");
		appendLog("Verify: Exit 8 filled");

		appendLog("Fill order: +3");
		appendLog("Verify: Sell 6 placed");
		appendLog("Verify: Sell 8 unplaced (6 + 2)");
		appendLog("Verify: Exit 11 filled");

		appendLog("Fill order: +6");
		appendLog("Verify: Sell 6 placed");
		appendLog("Verify: Sell 2 unplaced");
		appendLog("Verify: Exit 17 filled");

		appendLog("Fill order: +6");
		appendLog("Verify: Sell 2 placed");
		appendLog("Verify: Sell 0 unplaced");
		appendLog("Verify: Exit 23 filled");

		appendLog("Fill order: +2");
		appendLog("Verify: Sell 0 placed");
		appendLog("Verify: Sell 0 unplaced");
		appendLog("Verify: Exit 25 filled");

		appendLog("Verify: COMPLETED");
	}

	@Override
	protected void execute(ContingencyController cc, TestLogger l)
	{
		// TEST PARAMETERS

		// 1. ORDER PARAMS

		String symbol = "ECL1-";
		{
			// The default symbol applies only when the registry has no primary contract.
			final Contract primary = OrderSlotRegistry.getInstance().
					getPrimary();
			if(primary!=null)
			{
				symbol = primary.getName();
			}
		}

		final Side side = Side.SELL;

		final int qty = 25;
		final int minQty = 2;
		final int incQty = 6;

		// parks it out of the market
		final int priceOffset = 50;

		// 2. CHECKPOINT 1

		final int chk1_exit = 0;
		final int chk1_filled = 0;
		final int chk1_placed = 2;
		final int chk1_unplaced = 23;
		// At every checkpoint, exit plus total equals qty: 0 + 25, 2 + 23, 8 + 17, 11 + 14, 17 +
		// 8, 23 + 2 and 25 + 0.
		final int chk1_total = chk1_filled + chk1_placed + chk1_unplaced;

		// 3. CHECKPOINT 2

		final int chk2_exit = 2;
		final int chk2_filled = 0;
		final int chk2_placed = 6;
		final int chk2_unplaced = 17;
		final int chk2_total = chk2_filled + chk2_placed + chk2_unplaced;

		// 4. CHECKPOINT 3

		final int chk3_exit = 8;
		final int chk3_filled = 0;
		final int chk3_placed = 6;
		final int chk3_unplaced = 11;
		final int chk3_total = chk3_filled + chk3_placed + chk3_unplaced;

		// 5. CHECKPOINT 4

		final int repl_qty = 3;

		// Cutting the slice to 3 loses no quantity. After those 3 fill, exit is 8 + 3 = 11, and
		// the 14 still open are shown as 6, 6 and 2 instead of the earlier 6 and 5.
		final int chk4_exit = 11;
		final int chk4_filled = 0;
		final int chk4_placed = 6;
		final int chk4_unplaced = 8;
		final int chk4_total = chk4_filled + chk4_placed + chk4_unplaced;

		// 6. CHECKPOINT 5

		final int chk5_exit = 17;
		final int chk5_filled = 0;
		final int chk5_placed = 6;
		final int chk5_unplaced = 2;
		final int chk5_total = chk5_filled + chk5_placed + chk5_unplaced;

		// 7. CHECKPOINT 6

		final int chk6_exit = 23;
		final int chk6_filled = 0;
		final int chk6_placed = 2;
		final int chk6_unplaced = 0;
		final int chk6_total = chk6_filled + chk6_placed + chk6_unplaced;

		// 8. TEST COMPLETE

		final int chk7_exit = 25;
		final int chk7_filled = 0;
		final int chk7_placed = 0;
		final int chk7_unplaced = 0;
		final int chk7_total = chk7_filled + chk7_placed + chk7_unplaced;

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

		// The first slice of 2 is filled whole. The returned order is only checked for null, and
		// the next slice is fetched with waitForNewOrder.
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

		recordOrderIds(iceberg, cc, l);

		// This fills the second slice of 6, which brings exit to 8 and places the third slice, the
		// one that is resized next.
		final CVSOrder placed4 = fillOrder(placed3, chk2_placed, cc, l);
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

		final CVSOrder replaced1 = replaceOrderQty(placed5, repl_qty, cc, l);
		// replaceOrderQty acts on placed5, the third slice of 6, and returns replaced1. replaced1
		// is the order then filled with repl_qty, not placed5.
		if(replaced1==null)
		{
			return;
		}

		// Order ids are recorded again after the replace, so the recorded ids are taken once
		// replaced1 exists and before it is filled.
		recordOrderIds(iceberg, cc, l);

		final CVSOrder placed6 = fillOrder(replaced1, repl_qty, cc, l);
		if(placed6==null)
		{
			return;
		}

		// 8. VERIFY CHECK 4

		final CVSOrder placed7 = waitForNewOrder(iceberg, cc, l);
		if(placed7==null)
		{
			return;
		}

		if(!verifyEntryAndExit(iceberg, chk4_total, chk4_filled, chk4_exit,
				chk4_placed, chk4_unplaced, cc, l))
		{
			return;
		}

		// 9. CHECKPOINT 4 -> 5

		recordOrderIds(iceberg, cc, l);

		final CVSOrder placed8 = fillOrder(placed7, chk4_placed, cc, l);
		if(placed8==null)
		{
			return;
		}

		// 10. VERIFY CHECK 5

		final CVSOrder placed9 = waitForNewOrder(iceberg, cc, l);
		if(placed9==null)
		{
			return;
		}

		if(!verifyEntryAndExit(iceberg, chk5_total, chk5_filled, chk5_exit,
				chk5_placed, chk5_unplaced, cc, l))
		{
			return;
		}

		// 11. CHECKPOINT 5 -> 6

		recordOrderIds(iceberg, cc, l);

		final CVSOrder placed10 = fillOrder(placed9, chk5_placed, cc, l);
		if(placed10==null)
		{
			return;
		}

		// 12. VERIFY CHECK 6

		final CVSOrder placed11 = waitForNewOrder(iceberg, cc, l);
		if(placed11==null)
		{
			return;
		}

		if(!verifyEntryAndExit(iceberg, chk6_total, chk6_filled, chk6_exit,
				chk6_placed, chk6_unplaced, cc, l))
		{
			return;
		}

		// The final fill of 2 leaves no slice to wait for. pause() is the only step between this
		// fill and the last quantity and status checks, and it runs before the null check.
		final CVSOrder placed12 = fillOrder(placed11, chk6_placed, cc, l);
		pause();
		if(placed12==null)
		{
			return;
		}

		// 13. VERIFY CHECK 7

		if(!verifyEntryAndExit(iceberg, chk7_total, chk7_filled, chk7_exit,
				chk7_placed, chk7_unplaced, cc, l))
		{
			return;
		}
		// With exit at 25 and nothing open, the contingency must also report OrderState2.COMPLETED
		// before succeed is called.
		if(!verifyStatus(iceberg, OrderState2.COMPLETED, cc, l))
		{
			return;
		}

		// 14. TEST COMPLETED

		succeed("passed");
	}
}
