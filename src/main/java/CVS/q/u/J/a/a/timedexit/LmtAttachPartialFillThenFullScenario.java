/*
 * Covers the limit timed exit when the entry finishes filling before activation. 2 of 20 are
 * filled and the exit is attached. Fills of 3, 12 and 3 then complete the order, and after the
 * 10-second delay the contingency is expected COMPLETED. Three count checks come before the extra
 * fills, after them, and after the wait. Each fill takes the order returned by the previous one,
 * so the chain must keep this order, and any null or false result ends the run before succeed.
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
 * LMT Scenario C: Attach exit to partial fill, complete fill before activation, verify final activation
 */
public class LmtAttachPartialFillThenFullScenario extends TimedExit {
    
    /**
     * The three Verify groups match V1, V2 and V3. For example, Entry 18 filled is 3 + 12 + 3, the
     * fills made after attach.
     */
    public LmtAttachPartialFillThenFullScenario() {
        super("LMT - C - attach to partial filled order, then completely fill order before activation");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill: +3");
        addStep("Fill: +12");
        addStep("Fill: +3");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 18 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 10 seconds");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Entry 18 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify: COMPLETED");
    }
    
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Primary contract name if the registry has one, otherwise the fixed alias.
        String alias = "ECL1-";
        {
            Contract contract = OrderSlotRegistry.getInstance().getPrimary();
            if (contract != null) {
                alias = contract.getName();
            }
        }
        
        final Side ENTRY_SIDE = Side.SELL;
        final int ENTRY_QTY = 20;
        // The fills total 2 + 3 + 12 + 3 = 20 = ENTRY_QTY, so the entry is fully filled before the
        // wait starts.
        final int FILL_QTY_1 = 2;
        final int FILL_QTY_2 = 3;
        final int FILL_QTY_3 = 12;
        final int FILL_QTY_4 = 3;
        final int TICK_RANGE = 100;
        final int ACTIVATION_DELAY = 10;
        
        // At attach only the first 2 are filled, so 18 = 20 − 2 is expected as remaining and every
        // fill count is zero.
        final int V1_BUY_REM = 18, V1_BUY_FILLED = 0, V1_SELL_FILLED = 0, V1_SELL_FILLED_INCR = 0, V1_BUY_REM_INCR = 18;
        // After the three post-attach fills, 18 entry fills are expected while remaining stays 18,
        // since activation is not yet due.
        final int V2_BUY_REM = 18, V2_BUY_FILLED = 18, V2_SELL_FILLED = 0, V2_SELL_FILLED_INCR = 0, V2_BUY_REM_INCR = 18;
        // After activation all 18 are expected as placed, leaving 18 − 18 = 0 unplaced.
        final int V3_BUY_REM = 18, V3_BUY_FILLED = 18, V3_SELL_FILLED = 0, V3_SELL_FILLED_INCR = 18, V3_BUY_REM_INCR = 0;
        
        if (loadAccount(controller, logger) == null) return;
        
        final Contract contract = loadContract(alias, controller, logger);
        if (contract == null) return;
        
        final PriceSnapshot price = loadRange(ENTRY_SIDE, contract, controller, logger);
        if (price == null) return;
        
        // Only the SELL branch runs. An ask of 25.00 with a tick of 0.01 gives 26.00.
        final double price_entry = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE);
        
        final CVSOrder shell = placeOrder(ENTRY_SIDE, ENTRY_QTY, contract, price_entry, controller, logger);
        if (shell == null) return;
        
        final CVSOrder order = fillOrder(shell, FILL_QTY_1, controller, logger);
        if (order == null) return;
        
        // The sell entry's exit is the bid minus 100 ticks, so a bid of 24.99 gives 23.99.
        final double price_exit = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE);
        
        final TimedExitOrder exit = createStandardExit(
                order,
                price_exit,
                OrderType.LIMIT,
                ACTIVATION_DELAY);
        if (exit == null) return;
        
        // All three count checks and the status check read this one contingency.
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
        
        // Each fill is applied to the order returned by the previous fill, and a null from any of
        // them stops the run.
        final CVSOrder order_2 = fillOrder(order, FILL_QTY_2, controller, logger);
        if (order_2 == null) return;

        final CVSOrder order_3 = fillOrder(order_2, FILL_QTY_3, controller, logger);
        if (order_3 == null) return;

        final CVSOrder order_4 = fillOrder(order_3, FILL_QTY_4, controller, logger);
        if (order_4 == null) return;

        pause();
        
        if (!verifyEntryAndExit(
                contingency,
                V2_BUY_REM,
                V2_BUY_FILLED,
                V2_SELL_FILLED,
                V2_SELL_FILLED_INCR,
                V2_BUY_REM_INCR,
                controller, logger)) return;
        
        // Waits the full ACTIVATION_DELAY again after the fills, so the last checks come after
        // activation no matter how long the fills took.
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
        
        // Expects COMPLETED here, where the scenario with no post-attach fills expects DELETED.
        if (!verifyStatus(
                contingency,
                OrderState2.COMPLETED,
                controller, logger)) return;
        
        // Only reached when all three count checks and the status check pass.
        succeed("passed");
    }
}
