/*
 * Checks the simplest limit timed-exit case. A 20-lot sell is placed 100 ticks above the ask, 2
 * are filled, and a limit exit 100 ticks below the bid is attached with a 10-second delay. The run
 * then waits out that delay with no further fills. It expects the counts as they were at attach
 * time and the contingency DELETED. Any null or false helper result returns before succeed.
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
 * LMT Scenario A: Attach exit to partial fill, wait for activation, verify exit state and status
 */
public class LmtAttachPartialFillScenario extends TimedExit {
    
    /**
     * execute does not read these strings. The single Verify group here matches the V1 constants,
     * and the wait matches ACTIVATION_DELAY.
     */
    public LmtAttachPartialFillScenario() {
        super("LMT - A - attach to partial filled order");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Attach: @BID - 100 ticks");
        addStep("Wait: 10 seconds");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify: DELETED");
    }
    
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The primary contract's name replaces the fixed alias when the registry has one.
        String alias = "ECL1-";
        {
            Contract contract = OrderSlotRegistry.getInstance().getPrimary();
            if (contract != null) {
                alias = contract.getName();
            }
        }
        
        final Side ENTRY_SIDE = Side.SELL;
        final int ENTRY_QTY = 20;
        final int FILL_QTY_1 = 2;
        final int TICK_RANGE = 100;
        final int ACTIVATION_DELAY = 10;
        
        // 18 is the 20 ordered minus the 2 filled before attach. Every post-attach fill count is
        // zero because execute makes no fill after attaching.
        final int V1_BUY_REM = 18;
        final int V1_BUY_FILLED = 0;
        final int V1_SELL_FILLED = 0;
        final int V1_SELL_FILLED_INCR = 0;
        final int V1_BUY_REM_INCR = 18;

        if (loadAccount(controller, logger) == null) return;
        
        final Contract contract = loadContract(alias, controller, logger);
        if (contract == null) return;
        
        final PriceSnapshot price = loadRange(ENTRY_SIDE, contract, controller, logger);
        if (price == null) return;
        
        // With ENTRY_SIDE fixed to SELL, an ask of 40.00 and a tick of 0.01 give 40.00 + 1.00 =
        // 41.00.
        final double price_entry = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE);
        
        final CVSOrder shell = placeOrder(ENTRY_SIDE, ENTRY_QTY, contract, price_entry, controller, logger);
        if (shell == null) return;
        
        final CVSOrder order = fillOrder(shell, FILL_QTY_1, controller, logger);
        if (order == null) return;
        
        // The sell entry's exit is the bid minus 100 ticks, so a bid of 39.99 gives 38.99.
        final double price_exit = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE);
        
        final TimedExitOrder exit = createStandardExit(
                order,
                price_exit,
                OrderType.LIMIT,
                ACTIVATION_DELAY);
        if (exit == null) return;
        
        // This contingency is the object that both checks below inspect.
        final OrderContingency contingency = attachContingency(exit, order, controller, logger);
        if (contingency == null) return;
        
        // The wait uses ACTIVATION_DELAY itself, so the checks run once the full delay has passed.
        // Unlike the other limit scenarios, there is no check before the wait.
        waitSeconds(ACTIVATION_DELAY, controller, logger);
        pause();
        
        if (!verifyEntryAndExit(
                contingency,
                V1_BUY_REM,
                V1_BUY_FILLED,
                V1_SELL_FILLED,
                V1_SELL_FILLED_INCR,
                V1_BUY_REM_INCR,
                controller, logger)) return;
        
        // Status is checked after the counts, so a count mismatch returns before DELETED is
        // tested.
        if (!verifyStatus(
                contingency,
                OrderState2.DELETED,
                controller, logger)) return;
        
        // Reached only after both the count check and the status check return true.
        succeed("passed");
    }
}
