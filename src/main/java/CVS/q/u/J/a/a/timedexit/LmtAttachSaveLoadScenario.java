/*
 * Runs the limit timed-exit case across a save and a load. After 2 of 20 are filled and the exit
 * is attached, the contingency is saved to an XmlNode 2 seconds in. Then 12 more are filled, and
 * the saved node is loaded into a new contingency before the 10-second delay ends. The second and
 * third checks read the loaded contingency, not the saved one, so they show what the load rebuilt
 * plus the fill made after saving. Any null or false helper result returns before succeed.
 */
package CVS.q.u.J.a.a.timedexit;

import CVS.contingency.OrderContingency;
import CVS.order.algo.TimedExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.xml.XmlNode;

/**
 * LMT Scenario F: Attach exit, save state, fill order, load contingency, verify load state and fill progression
 */
public class LmtAttachSaveLoadScenario extends TimedExit {
    
    /**
     * The Verify groups match V1, V2 and V3 in execute. 6 unplaced is 18 − 12, and 12 placed is
     * V3_SELL_FILLED_INCR.
     */
    public LmtAttachSaveLoadScenario() {
        super("LMT - F - attach to partial filled order, save, fill order, load before activation");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 2 seconds");
        addStep("Save");
        addStep("Fill: +12");
        addStep("Load");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 12 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 8 seconds");
        addStep("Verify: Buy 6 unplaced");
        addStep("Verify: Buy 12 placed");
        addStep("Verify: Entry 12 filled");
        addStep("Verify: Exit 0 filled");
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
        final int FILL_QTY_1 = 2;  // Partial fill before attaching
        final int FILL_QTY_2 = 12; // Filled after saving
        final int TICK_RANGE = 100;
        final int ACTIVATION_DELAY = 10;
        // 2 seconds before saving plus 8 after loading equals the 10-second ACTIVATION_DELAY, and
        // the pauses in between only push the final check later.
        final int SAVE_BEFORE_FILL = 2;  // Seconds to wait before saving
        final int WAIT_AFTER_LOAD = 8;  // Wait for activation after load
        
        // Verify 1: Before save
        final int V1_BUY_REM = 18, V1_BUY_FILLED = 0, V1_SELL_FILLED = 0, V1_SELL_FILLED_INCR = 0, V1_BUY_REM_INCR = 18;
        // Verify 2: After load, before activation
        final int V2_BUY_REM = 18, V2_BUY_FILLED = 12, V2_SELL_FILLED = 0, V2_SELL_FILLED_INCR = 0, V2_BUY_REM_INCR = 18;
        // Verify 3: After activation
        final int V3_BUY_REM = 18, V3_BUY_FILLED = 12, V3_SELL_FILLED = 0, V3_SELL_FILLED_INCR = 12, V3_BUY_REM_INCR = 6;
        
        if (loadAccount(controller, logger) == null) return;
        
        final Contract contract = loadContract(alias, controller, logger);
        if (contract == null) return;
        
        final PriceSnapshot price = loadRange(ENTRY_SIDE, contract, controller, logger);
        if (price == null) return;
        
        // Only the SELL branch runs. An ask of 55.00 with a tick of 0.25 gives 55.00 + 25.00 =
        // 80.00.
        final double price_entry = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE);
        
        final CVSOrder shell = placeOrder(ENTRY_SIDE, ENTRY_QTY, contract, price_entry, controller, logger);
        if (shell == null) return;
        
        final CVSOrder order = fillOrder(shell, FILL_QTY_1, controller, logger);
        if (order == null) return;
        
        // The sell entry's exit is the bid minus 100 ticks, so a bid of 54.75 with a tick of 0.25
        // gives 29.75.
        final double price_exit = (ENTRY_SIDE == Side.BUY)
                ? price.getDisplayAsk() + (contract.getTickSize() * TICK_RANGE)
                : price.getDisplayBid() - (contract.getTickSize() * TICK_RANGE);
        
        final TimedExitOrder exit = createStandardExit(
                order,
                price_exit,
                OrderType.LIMIT,
                ACTIVATION_DELAY);
        if (exit == null) return;
        
        // Only the first check reads this original contingency; it is also what gets saved.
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
        
        // Wait 2 seconds before save
        waitSeconds(SAVE_BEFORE_FILL, controller, logger);
        
        // SAVE state
        final XmlNode savedState = saveContingency(contingency, controller, logger);
        // savedState is the only link between the original contingency and the one loaded below,
        // so a null here ends the run before any further fill.
        if (savedState == null) return;

        pause();
        
        // FILL after save
        final CVSOrder order_2 = fillOrder(order, FILL_QTY_2, controller, logger);
        // This fill happens after the save, so the saved node was taken before these 12 existed.
        if (order_2 == null) return;
        
        pause();
        
        // LOAD saved state
        final OrderContingency loadedContingency = loadContingency(savedState, controller, logger);
        // The loaded contingency replaces the original as the object checked from here on.
        if (loadedContingency == null) return;
        
        // The second check expects the 12 filled after saving as entry fills, with both remaining
        // counts still 18 = 20 − 2.
        pause();
        
        // Verify 2: state after load (before activation completes)
        if (!verifyEntryAndExit(
                loadedContingency,
                V2_BUY_REM,
                V2_BUY_FILLED,
                V2_SELL_FILLED,
                V2_SELL_FILLED_INCR,
                V2_BUY_REM_INCR,
                controller, logger)) return;
        
        // Wait for activation
        waitSeconds(WAIT_AFTER_LOAD, controller, logger);
        // After activation the expected split is 12 placed and 6 unplaced on the loaded
        // contingency.
        pause();
        
        // Verify 3: Final state
        if (!verifyEntryAndExit(
                loadedContingency,
                V3_BUY_REM,
                V3_BUY_FILLED,
                V3_SELL_FILLED,
                V3_SELL_FILLED_INCR,
                V3_BUY_REM_INCR,
                controller, logger)) return;
        
        // Only reached when the save, the load and all three checks succeeded.
        succeed("passed");
    }
}
