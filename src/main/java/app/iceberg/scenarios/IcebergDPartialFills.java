/*
 * Runs a spread-legger scenario that buys the spread 7*leg1 - 7*leg2 through two iceberg legs of 7
 * lots each, shown as 3, and fills both legs piece by piece until the order completes. The
 * constructor records the expected script with appendLog. execute resolves the account, contracts
 * and price, builds the descriptor from two LegSpec values and creates the contingency. It then
 * repeats waitForFirstOrder, fillOrder, pauses and verifyEntryAndExit against a fixed table of
 * expected counts. Any helper that returns null or false ends execute at once without succeed, so
 * the scenario passes only if every step matches in order.
 */
package app.iceberg.scenarios;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

/**
 * Iceberg D: partial fills on both legs of a 7*leg1 - 7*leg2 spread,
 * each leg being a 7-lot iceberg shown as 3.
 */
public class IcebergDPartialFills extends SpreadLeggerScenario {

    /**
     * The logged script always names ECL1- and ECL2-, even when execute takes other leg names from
     * the slot registry. Its exit counts are running sums of the lots filled: 3, 3+2=5, 6, 7, 9,
     * 12, 13 and finally 14 = 7+7.
     */
    public IcebergDPartialFills() {
        super("Iceberg - D - generate partial fills for the 2 legs");
        appendLog("Placed formula: 7*ECL1- - 7*ECL2-");
        appendLog("Icebergs: leg 1 - 7(3), leg 2  - 7(3)");
        appendLog("Verify: 6 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Fill 1st leg increment 1: +3");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Verify: Exit 3 filled");
        appendLog("Partial fill 2nd leg increment 1: +2");
        appendLog("Verify: 1 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Verify: Exit 5 filled");
        appendLog("Partial fill 2nd leg increment 1: +1");
        appendLog("Verify: 6 placed");
        appendLog("Verify: 2 unplaced");
        appendLog("Verify: Exit 6 filled");
        appendLog("Partial fill 1st leg increment 2: +1");
        appendLog("Verify: 5 placed");
        appendLog("Verify: 1 unplaced");
        appendLog("Verify: Exit 7 filled");
        appendLog("Partial fill 1st leg increment 2: +2");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 2 unplaced");
        appendLog("Verify: Exit 9 filled");
        appendLog("Fill 2nd leg increment 2: +3");
        appendLog("Verify: 2 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 12 filled");
        appendLog("Fill 1st leg increment 3: +1");
        appendLog("Verify: 1 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 13 filled");
        appendLog("Fill 2nd leg increment 3: +1");
        appendLog("Verify: 0 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 14 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        // Fallback leg names, kept only when the matching registry slot is empty.
        final String LEG1_DEFAULT = "ECL1-";
        final String LEG2_DEFAULT = "ECL2-";

        final String PLACED_FORMULA    = "7*ECL1- - 7*ECL2-";

        // Leg names from the slot registry, falling back to the defaults
        String leg1Name = LEG1_DEFAULT;
        // Slot 0 names the first leg and slot 1 the second; each null slot keeps its own default,
        // so one leg can come from the registry while the other does not.
        Contract slot1 = OrderSlotRegistry.getInstance().getSlot(0);
        if (slot1 != null) leg1Name = slot1.getName();

        String leg2Name = LEG2_DEFAULT;
        Contract slot2 = OrderSlotRegistry.getInstance().getSlot(1);
        if (slot2 != null) leg2Name = slot2.getName();

        // Built from the resolved names, so slots named "A" and "B" give "7*A - 7*B". This string,
        // not the fixed formula above, is what loadContract resolves as the spread.
        final String ENTRY_FORMULA     = "7*" + leg1Name + " - 7*" + leg2Name;
        final Side ENTRY_SIDE          = Side.BUY;
        // With BUY this offset gives bid - tick * (-30), a limit 30 ticks above the displayed bid.
        final int PRICE_OFFSET_TICKS   = -30;

        // Each leg is 7 lots shown 3, so the first check expects 3+3=6 placed and (7-3)+(7-3)=8
        // unplaced.
        final int leg1Qty        = 7;
        final int leg2Qty        = 7;
        final int leg1Incr       = 3;
        final int leg2Incr       = 3;
        final boolean automated  = true;
        final int priceOffset    = -20;

        // One row per verification: exits filled so far, placed, unplaced, and their sum, which is
        // passed as the second argument of verifyEntryAndExit (row 1: 6+8=14).
        final int step1Exit = 0, step1Placed = 6, step1Unplaced = 8, step1Total = step1Placed + step1Unplaced;
        final int step2Exit = 3, step2Placed = 3, step2Unplaced = 8, step2Total = step2Placed + step2Unplaced;
        final int step3Exit = 5, step3Placed = 1, step3Unplaced = 8, step3Total = step3Placed + step3Unplaced;
        final int step4Exit = 6, step4Placed = 6, step4Unplaced = 2, step4Total = step4Placed + step4Unplaced;
        final int step5Exit = 7, step5Placed = 5, step5Unplaced = 2, step5Total = step5Placed + step5Unplaced;
        final int step6Exit = 9, step6Placed = 3, step6Unplaced = 2, step6Total = step6Placed + step6Unplaced;
        final int step7Exit = 12, step7Placed = 2, step7Unplaced = 0, step7Total = step7Placed + step7Unplaced;
        final int step8Exit = 13, step8Placed = 1, step8Unplaced = 0, step8Total = step8Placed + step8Unplaced;
        // The final total is written as 0, equal to 0+0, once nothing is placed or unplaced.
        final int step9Exit = 14, step9Placed = 0, step9Unplaced = 0, step9Total = 0;

        // Resolve account
        AccountDescription acct = loadAccount(controller, log);
        // Every loader below is checked the same way, because each later step needs the previous
        // result.
        if (acct == null) return;

        // Resolve placed structure
        Contract contract = loadContract(ENTRY_FORMULA, controller, log);
        if (contract == null) return;

        // The leg contracts are resolved separately from the spread because each LegSpec takes its
        // own leg Contract.
        Contract leg1Contract = loadContract(leg1Name, controller, log);
        if (leg1Contract == null) return;

        Contract leg2Contract = loadContract(leg2Name, controller, log);
        if (leg2Contract == null) return;

        // Build iceberg order params
        LegSpec leg1 = new LegSpec(this, leg1Contract, Side.BUY,
                acct, leg1Qty, leg1Incr, 1, priceOffset,
                OrderType.LIMIT, "ak");
        // Leg 1 is a BUY and leg 2 a SELL, matching the + and - signs of the spread. Both are
        // LIMIT orders with quantity 7, shown size 3 and offset -20.
        LegSpec leg2 = new LegSpec(this, leg2Contract, Side.SELL,
                acct, leg2Qty, leg2Incr, 1, priceOffset,
                OrderType.LIMIT, "bd");

        // Entry order params
        PriceSnapshot price = loadRange(ENTRY_SIDE, contract, controller, log);
        if (price == null) return;

        // Example: bid 50.00 and tick 0.01 give 50.00 - 0.01*(-30) = 50.30. The ask branch is not
        // taken while ENTRY_SIDE is BUY.
        double orderPrice = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayBid() - contract.getTickSize() * PRICE_OFFSET_TICKS
                : price.getDisplayAsk() + contract.getTickSize() * PRICE_OFFSET_TICKS;

        SpreadLeggerDescriptor order = buildOrderParams(ENTRY_SIDE, contract, orderPrice, automated, new LegSpec[] { leg1, leg2 });
        if (order == null) return;

        OrderContingency test = createContingency(acct, order, controller, log);
        if (test == null) return;

        ObjectList placed = waitForPlacedOrders(test, controller, log);
        if (placed == null) return;

        // The first placed order is the one filled with 3 lots next, matching the script's first
        // fill.
        CVSOrder leg1a = (CVSOrder) placed.first();
        if (leg1a == null) return;
        placed.release();

        // Before any fill: 0 exits, 6 placed, 8 unplaced, total 14.
        if (!verifyEntryAndExit(test, step1Total, 0, step1Exit, step1Placed, step1Unplaced, controller, log)) return;

        // Only the null check uses the fillOrder result. The pauses run before that check, so they
        // happen even when the fill fails.
        CVSOrder leg2a = fillOrder(leg1a, 3, controller, log);
        pause(); pause(); pause();
        if (leg2a == null) return;

        // After +3: exits 3, placed 6-3=3, unplaced still 8.
        if (!verifyEntryAndExit(test, step2Total, 0, step2Exit, step2Placed, step2Unplaced, controller, log)) return;

        // Each later fill targets whatever waitForFirstOrder returns at that moment, so the fill
        // order follows the contingency's current first order.
        CVSOrder leg1b = waitForFirstOrder(test, controller, log);
        if (leg1b == null) return;

        // A +2 partial fill: exits 3+2=5, placed 3-2=1.
        CVSOrder exit1b = fillOrder(leg1b, 2, controller, log);
        pause(); pause(); pause();
        if (exit1b == null) return;

        if (!verifyEntryAndExit(test, step3Total, 0, step3Exit, step3Placed, step3Unplaced, controller, log)) return;

        CVSOrder leg1c = waitForFirstOrder(test, controller, log);
        if (leg1c == null) return;

        CVSOrder exit1c = fillOrder(leg1c, 1, controller, log);
        // Five pauses run here instead of three, before a check that expects placed to rise from 1
        // to 6 and unplaced to fall from 8 to 2.
        pause(); pause(); pause(); pause(); pause();
        if (exit1c == null) return;

        if (!verifyEntryAndExit(test, step4Total, 0, step4Exit, step4Placed, step4Unplaced, controller, log)) return;

        CVSOrder exit2b = waitForFirstOrder(test, controller, log);
        if (exit2b == null) return;

        // +1 gives exits 7, placed 5, unplaced 2.
        CVSOrder exit1d = fillOrder(exit2b, 1, controller, log);
        pause(); pause(); pause();
        if (exit1d == null) return;

        if (!verifyEntryAndExit(test, step5Total, 0, step5Exit, step5Placed, step5Unplaced, controller, log)) return;

        CVSOrder exit1e = waitForFirstOrder(test, controller, log);
        if (exit1e == null) return;

        // +2 gives exits 9, placed 3.
        CVSOrder leg1d = fillOrder(exit1e, 2, controller, log);
        pause(); pause(); pause();
        if (leg1d == null) return;

        if (!verifyEntryAndExit(test, step6Total, 0, step6Exit, step6Placed, step6Unplaced, controller, log)) return;

        CVSOrder exit2c = waitForFirstOrder(test, controller, log);
        if (exit2c == null) return;

        // +3 with five pauses gives exits 12, and unplaced reaches 0.
        CVSOrder exit1f = fillOrder(exit2c, 3, controller, log);
        pause(); pause(); pause(); pause(); pause();
        if (exit1f == null) return;

        if (!verifyEntryAndExit(test, step7Total, 0, step7Exit, step7Placed, step7Unplaced, controller, log)) return;

        CVSOrder exit2d = waitForFirstOrder(test, controller, log);
        if (exit2d == null) return;

        // +1 gives exits 13, placed 1.
        CVSOrder exit1g = fillOrder(exit2d, 1, controller, log);
        pause(); pause(); pause();
        if (exit1g == null) return;

        if (!verifyEntryAndExit(test, step8Total, 0, step8Exit, step8Placed, step8Unplaced, controller, log)) return;

        CVSOrder exit2e = waitForFirstOrder(test, controller, log);
        if (exit2e == null) return;

        // The last lot brings exits to 14 = 7+7, both legs fully filled.
        CVSOrder exit2f = fillOrder(exit2e, 1, controller, log);
        pause(); pause(); pause();
        if (exit2f == null) return;

        if (!verifyEntryAndExit(test, step9Total, 0, step9Exit, step9Placed, step9Unplaced, controller, log)) return;

        // The scenario passes only if the contingency's status equals COMPLETED after all counts
        // reach zero.
        if (!verifyStatus(test, OrderState2.COMPLETED, controller, log)) return;

        // Reached only when every earlier check succeeded.
        succeed("passed");
    }
}
