/*
 * Runs one limit timed-exit case from start to finish. A 20-lot sell is placed 100 ticks above the
 * ask and 2 of it are filled. A limit exit 100 ticks below the bid is attached with a 10-second
 * activation delay, and the starting counts are checked. The run then disconnects, fills 12 more,
 * and reconnects only after the delay has run out, expecting the contingency to be DELETED. Each
 * helper result of null or false ends execute before succeed. Each fill and the attach take the
 * order returned by the step before, so the steps must stay in this order.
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
 * LMT Scenario E: Attach exit, disconnect during wait, fill order, reconnect AFTER activation
 */
public class LmtAttachDisconnectFillAfterActivationScenario extends TimedExit {
    
    /**
     * execute never reads these strings, so a change to a quantity, price offset or wait in
     * execute has to be copied here by hand.
     */
    public LmtAttachDisconnectFillAfterActivationScenario() {
        super("LMT - E - attach to partial filled order, disconnect, fill order, reconnect after activation");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 2 seconds");
        addStep("Disconnect");
        addStep("Fill: +12");
        addStep("Wait: 8 seconds");
        addStep("Reconnect");
        addStep("Verify: DELETED");
    }
    
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Falls back to the fixed alias when the registry has no primary contract. The inner block
        // keeps its own contract variable from clashing with the final contract declared further
        // down.
        String alias = "ECL1-";
        {
            Contract contract = OrderSlotRegistry.getInstance().getPrimary();
            if (contract != null) {
                alias = contract.getName();
            }
        }
        
        final Side ENTRY_SIDE = Side.SELL;
        final int ENTRY_QTY = 20;
        final int FILL_QTY_1 = 2;  // Partial fill before attaching
        final int FILL_QTY_2 = 12; // Filled while disconnected
        final int TICK_RANGE = 100;
        // Seconds from attach to activation. DISCONNECT_BEFORE_FILL plus
        // RECONNECT_AFTER_ACTIVATION is 2 + 8 = 10, and the pause and fill between the two waits
        // only add time, so the reconnect comes no earlier than this delay.
        final int ACTIVATION_DELAY = 10;
        final int DISCONNECT_BEFORE_FILL = 2;  // Seconds to wait before disconnecting
        final int RECONNECT_AFTER_ACTIVATION = 8; // Seconds to wait before reconnecting, until activation
        
        // Verify 1: Before disconnect
        final int V1_BUY_REM = 18, V1_BUY_FILLED = 0, V1_SELL_FILLED = 0, V1_SELL_FILLED_INCR = 0, V1_BUY_REM_INCR = 18;
        
        if (loadAccount(controller, logger) == null) return;
        
        final Contract contract = loadContract(alias, controller, logger);
        if (contract == null) return;
        
        final PriceSnapshot price = loadRange(ENTRY_SIDE, contract, controller, logger);
        if (price == null) return;
        
        // Only the SELL branch runs because ENTRY_SIDE is fixed. With an ask of 80.00 and a tick
        // of 0.01, the entry is 80.00 + 0.01 × 100 = 81.00.
        final double price_entry = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE);
        
        final CVSOrder shell = placeOrder(ENTRY_SIDE, ENTRY_QTY, contract, price_entry, controller, logger);
        if (shell == null) return;
        
        final CVSOrder order = fillOrder(shell, FILL_QTY_1, controller, logger);
        if (order == null) return;
        
        // The exit is priced on the other side of the book from the entry. For the sell entry it
        // is the bid minus 100 ticks, so a bid of 79.98 gives 78.98.
        final double price_exit = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE);
        
        final TimedExitOrder exit = createStandardExit(
                order,
                price_exit,
                OrderType.LIMIT,
                ACTIVATION_DELAY);
        if (exit == null) return;
        
        // The contingency returned here is the handle that both the count check and the final
        // status check read.
        final OrderContingency contingency = attachContingency(exit, order, controller, logger);
        if (contingency == null) return;
        
        pause();
        
        // Right after attach only 2 of 20 are filled, so 18 = 20 − 2 is expected in both remaining
        // slots and zero in the three fill slots.
        if (!verifyEntryAndExit(
                contingency,
                V1_BUY_REM,
                V1_BUY_FILLED,
                V1_SELL_FILLED,
                V1_SELL_FILLED_INCR,
                V1_BUY_REM_INCR,
                controller, logger)) return;
        
        // Wait 2 seconds before disconnecting
        waitSeconds(DISCONNECT_BEFORE_FILL, controller, logger);
        
        // DISCONNECT
        if (!disconnect(controller, logger)) return;
        
        pause();
        
        // FILL while disconnected
        final CVSOrder order_2 = fillOrder(order, FILL_QTY_2, controller, logger);
        // If the fill fails, the session would stay disconnected, so the run reconnects before
        // giving up. The reconnect result is ignored because the run ends either way.
        if (order_2 == null) {
            reconnect(controller, logger);
            return;
        }
        
        // Wait for activation while disconnected
        waitSeconds(RECONNECT_AFTER_ACTIVATION, controller, logger);
        
        // RECONNECT after activation
        if (!reconnect(controller, logger)) return;
        
        // Verify: Contingency should be DELETED
        if (!verifyStatus(
                contingency,
                OrderState2.DELETED,
                controller, logger)) return;
        
        // Reached only when every helper and check above returned a usable result, since each
        // failure returns early.
        succeed("passed");
    }
}
