/*
 * Runs an acceptance scenario for an iceberg buy order of 10 that shows 2 first and then 3 per
 * slice. Besides the quantities, it checks that the first slice is flagged manual and that each
 * slice placed after a fill is flagged automated. execute resolves the symbol, account, contract
 * and prices, creates the contingency, then cycles through waitForNewOrder, verifyEntryAndExit,
 * the manual or automated check, recordOrderIds and fillOrder. A null or false from any helper
 * ends execute early, so succeed follows only the final COMPLETED check.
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

public class IcebergManualAutoVerification extends IcebergScenario
{
	public IcebergManualAutoVerification()
	{
		super("K - Manual/Automatic orders verification");

		// The plan splits 10 as 2 + 3 + 3 + 2, with the last slice taking what the increment
		// leaves.
		appendLog("Placed new Iceberg: Buy 10, initial quantity = 2, incremental quantity = 3;");
		appendLog("Verify: Buy 2 placed");
		appendLog("Verify: Buy 8 unplaced (3 + 3 + 2)");
		appendLog("Verify: Exit 0 filled");

		appendLog("Verify if the order is manual: isManual = true");

		appendLog("Fill order: +2");
		appendLog("Verify: Buy 3 placed");
		appendLog("Verify: Buy 5 unplaced (3 + 2)");
		appendLog("Verify: Exit 2 filled");

		appendLog("Verify if the order is automated: isAutomated = true");

		appendLog("Fill order: +3");
		appendLog("Verify: Buy 3 placed");
		appendLog("Verify: Buy 2 unplaced");
		appendLog("Verify: Exit 5 filled");

		appendLog("Verify if the order is automated: isAutomated = true");

		appendLog("Fill order: +3");
		appendLog("Verify: Buy 2 placed");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Exit 8 filled");

		appendLog("Verify if the order is automated: isAutomated = true");

		appendLog("Fill order: +2");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 0 unplaced");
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
			// The default symbol applies only when the registry has no primary contract.
			final Contract primary = OrderSlotRegistry.getInstance().
					getPrimary();
			if(primary!=null)
			{
				symbol = primary.getName();
			}
		}
		final Side side = Side.BUY;

		final int qty = 10;
		final int minQty = 2;
		final int incQty = 3;

		// parks it out of the market
		final int priceOffset = 50;

		// 2. CHECKPOINT 1

		final int chk1_exit = 0;
		final int chk1_filled = 0;
		final int chk1_placed = 2;
		final int chk1_unplaced = 8;
		// At every checkpoint, exit plus total equals qty: 0 + 10, 2 + 8, 5 + 5, 8 + 2 and 10 + 0.
		final int chk1_total = chk1_filled + chk1_placed + chk1_unplaced;

		// 3. CHECKPOINT 2

		final int chk2_exit = 2;
		final int chk2_filled = 0;
		final int chk2_placed = 3;
		final int chk2_unplaced = 5;
		final int chk2_total = chk2_filled + chk2_placed + chk2_unplaced;

		// 4. CHECKPOINT 3

		final int chk3_exit = 5;
		final int chk3_filled = 0;
		final int chk3_placed = 3;
		final int chk3_unplaced = 2;
		final int chk3_total = chk3_filled + chk3_placed + chk3_unplaced;

		// 5. CHECKPOINT 4

		final int chk4_exit = 8;
		final int chk4_filled = 0;
		final int chk4_placed = 2;
		final int chk4_unplaced = 0;
		final int chk4_total = chk4_filled + chk4_placed + chk4_unplaced;

		// 6. CHECKPOINT 5

		final int chk5_exit = 10;
		final int chk5_filled = 0;
		final int chk5_placed = 0;
		final int chk5_unplaced = 0;
		final int chk5_total = chk5_filled + chk5_placed + chk5_unplaced;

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

		// For this BUY side the limit is the displayed bid minus priceOffset ticks, so a bid of
		// 100.00 with a 0.25 tick gives 87.50.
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
		// Only the slice placed when the iceberg is created goes through verifyManual; the slices
		// placed after fills go through verifyAutomated.
		if(!verifyManual(placed1, l))
		{
			return;
		}

		// 3. CHECKPOINT 1 -> 2

		recordOrderIds(iceberg, cc, l);

		// The return of fillOrder is only checked for null. The slice placed by this fill is
		// obtained through waitForNewOrder as placed3.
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
		// placed3 came from the first fill, so it is checked with verifyAutomated, as are placed5
		// and placed7 after the next fills.
		if(!verifyAutomated(placed3, l))
		{
			return;
		}

		// 5. CHECKPOINT 2 -> 3

		recordOrderIds(iceberg, cc, l);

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
		if(!verifyAutomated(placed5, l))
		{
			return;
		}

		// 7. CHECKPOINT 3 -> 4

		recordOrderIds(iceberg, cc, l);

		final CVSOrder placed6 = fillOrder(placed5, chk3_placed, cc, l);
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
		if(!verifyAutomated(placed7, l))
		{
			return;
		}

		// 9. CHECKPOINT 4 -> 5

		final CVSOrder placed8 = fillOrder(placed7, chk4_placed, cc, l);
		// The last slice of 2 is filled without a following waitForNewOrder or verifyAutomated,
		// since no slice remains to be placed.
		if(placed8==null)
		{
			return;
		}

		// 10. VERIFY CHECK 5

		if(!verifyEntryAndExit(iceberg, chk5_total, chk5_filled, chk5_exit,
				chk5_placed, chk5_unplaced, cc, l))
		{
			return;
		}
		// With exit at 10 and nothing open, the contingency must also report OrderState2.COMPLETED
		// before succeed is called.
		if(!verifyStatus(iceberg, OrderState2.COMPLETED, cc, l))
		{
			return;
		}

		// 11. TEST COMPLETED

		succeed("passed");
	}
}
