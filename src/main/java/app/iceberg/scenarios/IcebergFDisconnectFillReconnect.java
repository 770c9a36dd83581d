/*
 * Runs the spread 6*leg1 - 7*leg2 through iceberg legs of 6 lots shown as 2 and 7 lots shown as 3.
 * It fills the first increment, then disconnects, fills the next order while offline, and
 * reconnects before checking the counts. The remaining lots are filled until the order completes.
 * execute follows a fixed sequence of fetching the first order, filling it, pausing, and verifying
 * against a table of expected counts. A helper returning null or false ends it without succeed.
 * The one exception is a failed offline fill, which first calls reconnect.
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

//****************************************************************
// Iceberg F - disconnect, fill the next placed order, then reconnect.
// Spread 6*leg1 - 7*leg2; leg 1 is a 6-lot iceberg shown as 2,
// leg 2 a 7-lot iceberg shown as 3. Both legs are filled increment
// by increment until the order's status is COMPLETED.
//****************************************************************
public class IcebergFDisconnectFillReconnect extends SpreadLeggerScenario {
    /**
     * Unlike the reconnect-only scenario, the script puts the second fill between Disconnect and
     * Reconnect. Exit counts are running sums 2, 5, 7, 10, 12 and 13 = 6+7, and the logged names
     * stay ECL1- and ECL2-.
     */
    public IcebergFDisconnectFillReconnect() {
        super("Iceberg - F - trigger a disconnect, fill the next placed order, then reconnect");
        appendLog("Placed formula: 6*ECL1- - 7*ECL2-");
        appendLog("Icebergs: leg 1 - 6(2), leg 2  - 7(3)");
        appendLog("Verify: 5 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Fill 1st leg increment 1: +2");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Verify: Exit 2 filled");
        appendLog("Disconnect");
        appendLog("Fill 2nd leg increment 1: +3");
        appendLog("Reconnect");
        appendLog("Verify: 5 placed");
        appendLog("Verify: 3 unplaced");
        appendLog("Verify: Exit 5 filled");
        appendLog("Fill 1st leg increment 2: +2");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 3 unplaced");
        appendLog("Verify: Exit 7 filled");
        appendLog("Fill 2nd leg increment 2: +3");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 10 filled");
        appendLog("Fill 1st leg increment 3: +2");
        appendLog("Verify: 1 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 12 filled");
        appendLog("Fill 2nd leg increment 3: +1");
        appendLog("Verify: 0 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 13 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // -- Placed iceberg structure -----------------------------------------
        final String SPREAD_FORMULA  = "6*ECL1- - 7*ECL2-";
        // Fallback names, kept only when the registry slot is null.
        final String DEFAULT_LEG1   = "ECL1-";
        final String DEFAULT_LEG2   = "ECL2-";

        // Leg names from the slot registry, falling back to the defaults
        String leg1Name = DEFAULT_LEG1;
        // Slot 0 gives the first leg and slot 1 the second, each checked independently.
        Contract slot1 = OrderSlotRegistry.getInstance().getSlot(0);
        if (slot1 != null) leg1Name = slot1.getName();

        String leg2Name = DEFAULT_LEG2;
        Contract slot2 = OrderSlotRegistry.getInstance().getSlot(1);
        if (slot2 != null) leg2Name = slot2.getName();

        // Resolved as the spread; slots "A" and "B" would give "6*A - 7*B".
        final String PLACED_FORMULA = "6*" + leg1Name + " - 7*" + leg2Name;
        // Start: placed 2+3=5, unplaced (6-2)+(7-3)=8.
        final int leg1Qty   = 6;
        final int leg1Incr  = 2;
        final int leg2Qty   = 7;
        final int leg2Incr  = 3;
        final int priceOffset   = -20;
        final boolean automated = true;

        // -- Entry order (custom spread) --------------------------------------
        final Side ENTRY_SIDE        = Side.BUY;
        // With BUY, bid - tick * (-30) sets the limit 30 ticks above the bid.
        final int PRICE_OFFSET_TICKS = -30;

        // Expected results table: exits, placed, unplaced and their placed+unplaced total per step.

        final int step1EntryLastExits  = 0, step1EntryLastPlaced  = 5, step1EntryLastUnplaced  = 8, step1EntryLastTotPlaced   = step1EntryLastPlaced + step1EntryLastUnplaced;
        // After +2: exits 2, placed 3, unplaced 8, total 11.
        final int step1EntryFirstExits = 2, step1EntryFirstPlaced = 3, step1EntryFirstUnplaced = 8, step1EntryFirstTotPlaced = step1EntryFirstPlaced + step1EntryFirstUnplaced;
        // After the offline +3 and reconnect: exits 5, placed 5, unplaced 3, total 8.
        final int step1ChildLastExits  = 5, step1ChildLastPlaced  = 5, step1ChildLastUnplaced  = 3, step1ChildLastTotPlaced     = step1ChildLastPlaced + step1ChildLastUnplaced;
        final int step2ChildLastExits  = 7, step2ChildLastPlaced  = 3, step2ChildLastUnplaced  = 3, step2ChildLastTotPlaced     = step2ChildLastPlaced + step2ChildLastUnplaced;
        final int step2ChildExits      = 10, step2ChildPlaced      = 3, step2ChildUnplaced      = 0, step2ChildTotPlaced      = step2ChildPlaced + step2ChildUnplaced;
        final int step3ChildLastExits  = 12, step3ChildLastPlaced  = 1, step3ChildLastUnplaced  = 0, step3ChildLastTotPlaced  = step3ChildLastPlaced + step3ChildLastUnplaced;
        // The final row has 13 exits and a total written as 0.
        final int step3EntryParentExits= 13, step3EntryParentPlaced= 0, step3EntryParentUnplaced= 0, step3EntryParentTotPlaced= 0;

        // Step 1: Resolve account
        AccountDescription acct = loadAccount(controller, logger);
        // Each lookup ends the scenario on null, since later steps use its result.
        if (acct == null) return;

        // Step 2: Resolve spread and leg contracts
        Contract spread = loadContract(PLACED_FORMULA, controller, logger);
        if (spread == null) return;

        // Leg contracts are resolved by name for the two LegSpec values.
        Contract leg1Contract = loadContract(leg1Name, controller, logger);
        if (leg1Contract == null) return;

        Contract leg2Contract = loadContract(leg2Name, controller, logger);
        if (leg2Contract == null) return;

        // Step 3: Build iceberg order params
        LegSpec leg1Pos = new LegSpec(this, leg1Contract, Side.BUY,  acct, leg1Qty, leg1Incr, 1, priceOffset, OrderType.LIMIT, "ak");
        // Leg 1 is a BUY of 6 shown 2 and leg 2 a SELL of 7 shown 3, both LIMIT with offset -20.
        LegSpec leg2Pos = new LegSpec(this, leg2Contract, Side.SELL, acct, leg2Qty, leg2Incr, 1, priceOffset, OrderType.LIMIT, "bd");

        // Step 4: Contract + price range for entry order
        PriceSnapshot priceRange = loadRange(ENTRY_SIDE, spread, controller, logger);
        if (priceRange == null) return;

        // Example: bid 100.00 and tick 0.25 give 100.00 + 7.50 = 107.50.
        double limitPrice = (ENTRY_SIDE == Side.BUY
                ? priceRange.getDisplayBid() - spread.getTickSize() * PRICE_OFFSET_TICKS
                : priceRange.getDisplayAsk() + spread.getTickSize() * PRICE_OFFSET_TICKS);
        SpreadLeggerDescriptor desc = buildOrderParams(ENTRY_SIDE, spread, limitPrice, automated, new LegSpec[] { leg1Pos, leg2Pos });
        if (desc == null) return;

        // Step 5: Create the contingency for the iceberg
        OrderContingency test = createContingency(acct, desc, controller, logger);
        if (test == null) return;

        // Step 6: Wait for placed orders
        ObjectList allPlaced = waitForPlacedOrders(test, controller, logger);
        if (allPlaced == null) return;

        // The first placed order receives the first 2-lot fill.
        CVSOrder leg1Increment1 = (CVSOrder) allPlaced.first();
        if (leg1Increment1 == null) return;
        allPlaced.release();

        // Step 7: Verify initial iceberg state
        if (!verifyEntryAndExit(test, step1EntryLastTotPlaced, 0, step1EntryLastExits, step1EntryLastPlaced, step1EntryLastUnplaced, controller, logger)) return;

        // Step 8: Fill 1st leg increment 1 with 2 lots and verify exit 2, placed 3, unplaced 8
        CVSOrder child1Exit = fillOrder(leg1Increment1, 2, controller, logger);
        // The pauses come before the null check, so they run even when the fill failed.
        pause();
        pause();
        pause();
        if (child1Exit == null) return;

        // Expects 2 exits, 3 placed, 8 unplaced.
        if (!verifyEntryAndExit(test, step1EntryFirstTotPlaced, 0, step1EntryFirstExits, step1EntryFirstPlaced, step1EntryFirstUnplaced, controller, logger)) return;

        // Step 9: Disconnect, fill 2nd leg increment 1 with 3 lots, reconnect
        CVSOrder leg2Increment1 = waitForFirstOrder(test, controller, logger);
        // Fetched while still connected, because the fill below is issued after the disconnect.
        if (leg2Increment1 == null) return;

        // If disconnect fails, the scenario ends with no reconnect.
        if (!disconnect(controller, logger)) return;

        pause();

        // The 3-lot fill is issued while disconnected. Its effect on the counts is checked only
        // after reconnecting.
        CVSOrder leg1Increment2 = fillOrder(leg2Increment1, 3, controller, logger);
        pause();
        pause();
        pause();
        // On a failed offline fill, reconnect is still called so the scenario does not end
        // disconnected. Its result is ignored because execute returns anyway.
        if (leg1Increment2 == null) {
            reconnect(controller, logger);
            return;
        }

        // A failed reconnect ends the scenario before any verification.
        if (!reconnect(controller, logger)) return;

        // Three pauses separate the reconnect from the check that expects exits 5, placed 5,
        // unplaced 3.
        pause();
        pause();
        pause();

        // Verify exit 5, placed 5, unplaced 3
        if (!verifyEntryAndExit(test, step1ChildLastTotPlaced, 0, step1ChildLastExits, step1ChildLastPlaced, step1ChildLastUnplaced, controller, logger)) return;

        // Step 10: Fill 1st leg increment 2 with 2 lots and verify exit 7, placed 3, unplaced 3
        CVSOrder leg1Increment3 = waitForFirstOrder(test, controller, logger);
        // Each later fill targets whatever waitForFirstOrder returns at that moment.
        if (leg1Increment3 == null) return;

        // +2 gives exits 7, placed 3, unplaced 3.
        CVSOrder leg2Increment2 = fillOrder(leg1Increment3, 2, controller, logger);
        pause();
        pause();
        pause();
        if (leg2Increment2 == null) return;

        if (!verifyEntryAndExit(test, step2ChildLastTotPlaced, 0, step2ChildLastExits, step2ChildLastPlaced, step2ChildLastUnplaced, controller, logger)) return;

        // Step 11: Fill 2nd leg increment 2 with 3 lots and verify exit 10, placed 3, unplaced 0
        CVSOrder leg2Increment3 = waitForFirstOrder(test, controller, logger);
        if (leg2Increment3 == null) return;

        // +3 with five pauses gives exits 10, and unplaced reaches 0.
        CVSOrder leg1Increment4 = fillOrder(leg2Increment3, 3, controller, logger);
        pause();
        pause();
        pause();
        pause();
        pause();
        if (leg1Increment4 == null) return;

        if (!verifyEntryAndExit(test, step2ChildTotPlaced, 0, step2ChildExits, step2ChildPlaced, step2ChildUnplaced, controller, logger)) return;

        // Step 12: Fill 1st leg increment 3 with 2 lots and verify exit 12, placed 1, unplaced 0
        CVSOrder leg1Increment5 = waitForFirstOrder(test, controller, logger);
        if (leg1Increment5 == null) return;

        // +2 gives exits 12, placed 1.
        CVSOrder leg2Increment4 = fillOrder(leg1Increment5, 2, controller, logger);
        pause();
        pause();
        pause();
        if (leg2Increment4 == null) return;

        if (!verifyEntryAndExit(test, step3ChildLastTotPlaced, 0, step3ChildLastExits, step3ChildLastPlaced, step3ChildLastUnplaced, controller, logger)) return;

        // Step 13: Fill 2nd leg increment 3 with 1 lot and verify exit 13, placed 0, unplaced 0
        CVSOrder leg2Increment4c = waitForFirstOrder(test, controller, logger);
        if (leg2Increment4c == null) return;

        // The last lot brings exits to 13 = 6+7, followed by a single pause before the final
        // check.
        CVSOrder leg2Increment5 = fillOrder(leg2Increment4c, 1, controller, logger);
        pause();
        if (leg2Increment5 == null) return;

        // Expects all counts at zero before the status check.
        if (!verifyEntryAndExit(test, step3EntryParentTotPlaced, 0, step3EntryParentExits, step3EntryParentPlaced, step3EntryParentUnplaced, controller, logger)) return;

        // Step 14: Verify parent order status is COMPLETED
        if (!verifyStatus(test, OrderState2.COMPLETED, controller, logger)) return;

        // Reached only when the status is COMPLETED and every earlier step passed.
        succeed("passed");
    }
}
