/*
 * Covers the limit timed exit when only part of the rest of the entry fills before activation. 2
 * of 20 are filled and the exit is attached. Fills of 3 and 2 follow, then the 10-second delay,
 * after which 5 are expected placed and the contingency COMPLETED. Counts are checked after
 * attach, after the extra fills and after the wait. Fills are chained through the returned orders,
 * and any null or false result ends the run before succeed.
 */
package CVS.q.u.J.a.a.timedexit;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.TimedExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * LMT Scenario B: Attach exit to partial fill, more fills before activation, verify final activation
 */
public class LmtAttachPartialFillThenPartialScenario extends TimedExit {
    
    /**
     * The Verify groups match V1, V2 and V3: Entry 5 filled is 3 + 2, and 13 unplaced is 18 − 5.
     */
    public LmtAttachPartialFillThenPartialScenario() {
        super("LMT - B - attach to partial filled order, then partially fill order before activation");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill: +3");
        addStep("Fill: +2");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 10 seconds");
        addStep("Verify: Buy 13 unplaced");
        addStep("Verify: Buy 5 placed");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify: COMPLETED");
    }
    
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Primary contract name when present, otherwise the fixed alias.
        String alias = "ECL1-";
        {
            Contract contract = OrderSlotRegistry.getInstance().getPrimary();
            if (contract != null) {
                alias = contract.getName();
            }
        }
        
        final Side ENTRY_SIDE = Side.SELL;
        final int ENTRY_QTY = 20;
        // In total 2 + 3 + 2 = 7 of 20 are filled, leaving 13 of the entry open, the same 13
        // expected unplaced after activation.
        final int FILL_QTY_1 = 2;
        final int FILL_QTY_2 = 3;
        final int FILL_QTY_3 = 2;
        final int TICK_RANGE = 100;
        final int ACTIVATION_DELAY = 10;
        
        // At attach only the first 2 are filled, so 18 = 20 − 2 is expected remaining and each
        // fill count is zero.
        final int V1_BUY_REM = 18, V1_BUY_FILLED = 0, V1_SELL_FILLED = 0, V1_SELL_FILLED_INCR = 0, V1_BUY_REM_INCR = 18;
        // After fills of 3 and 2, 5 entry fills are expected, while remaining is still 18 before
        // activation.
        final int V2_BUY_REM = 18, V2_BUY_FILLED = 5, V2_SELL_FILLED = 0, V2_SELL_FILLED_INCR = 0, V2_BUY_REM_INCR = 18;
        // After activation 5 are expected placed and 18 − 5 = 13 unplaced.
        final int V3_BUY_REM = 18, V3_BUY_FILLED = 5, V3_SELL_FILLED = 0, V3_SELL_FILLED_INCR = 5, V3_BUY_REM_INCR = 13;

        if (loadAccount(controller, logger) == null) return;
        
        final Contract contract = loadContract(alias, controller, logger);
        if (contract == null) return;
        
        final PriceSnapshot price = loadRange(ENTRY_SIDE, contract, controller, logger);
        if (price == null) return;
        
        // Only the SELL branch runs. An ask of 12.00 with a tick of 0.005 gives 12.00 + 0.50 =
        // 12.50.
        final double price_entry = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE);
        
        final CVSOrder shell = placeOrder(ENTRY_SIDE, ENTRY_QTY, contract, price_entry, controller, logger);
        if (shell == null) return;
        
        final CVSOrder order = fillOrder(shell, FILL_QTY_1, controller, logger);
        if (order == null) return;
        
        // The sell entry's exit is the bid minus 100 ticks, so a bid of 11.995 with a tick of
        // 0.005 gives 11.495.
        final double price_exit = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE);
        
        final TimedExitOrder exit = createStandardExit(
                order,
                price_exit,
                OrderType.LIMIT,
                ACTIVATION_DELAY);
        if (exit == null) return;
        
        // Every later check reads this contingency.
        final OrderContingency contingency = attachContingency(exit, order, controller, logger);
        if (contingency == null) return;
        
        pause();
        
        if (!verifyEntryAndExit(
                contingency,
                V1_BUY_REM,
                V1_BUY_FILLED,
                V1_SELL_FILLED,
                V1_SELL_FILLED_INCR,
                V1_BUY_REM_INCR,
                controller, logger)) return;
        
        // Each fill takes the order returned by the one before, so the order of these calls
        // matters.
        final CVSOrder order_2 = fillOrder(order, FILL_QTY_2, controller, logger);
        if (order_2 == null) return;
        
        final CVSOrder order_3 = fillOrder(order_2, FILL_QTY_3, controller, logger);
        if (order_3 == null) return;
        
        pause();
        
        if (!verifyEntryAndExit(
                contingency,
                V2_BUY_REM,
                V2_BUY_FILLED,
                V2_SELL_FILLED,
                V2_SELL_FILLED_INCR,
                V2_BUY_REM_INCR,
                controller, logger)) return;
        
        // The full ACTIVATION_DELAY is waited after the fills, so the last checks come after
        // activation.
        waitSeconds(ACTIVATION_DELAY, controller, logger);
        pause();
        
        if (!verifyEntryAndExit(
                contingency,
                V3_BUY_REM,
                V3_BUY_FILLED,
                V3_SELL_FILLED,
                V3_SELL_FILLED_INCR,
                V3_BUY_REM_INCR,
                controller, logger)) return;
        
        // The status check runs only after the final counts match.
        if (!verifyStatus(
                contingency,
                OrderState2.COMPLETED,
                controller, logger)) return;
        
        // Reached only when every step above returned a usable result.
        succeed("passed");
    }
}
