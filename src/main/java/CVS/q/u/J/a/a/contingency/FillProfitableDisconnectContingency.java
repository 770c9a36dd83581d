/*
 * Creates a SELL 5 OCO stop-loss/profitable-exit contingency and locates the order placed by its
 * profitable leg. It disconnects, fills 2 units of that order while offline, reconnects, and then
 * expects the contingency to show 2 exit units filled and 3 left on each leg. The fillable order
 * is captured while still connected and reused after its list is released. A failed fill still
 * triggers a reconnect before the run returns.
 */
package CVS.q.u.J.a.a.contingency;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;

public class FillProfitableDisconnectContingency extends ContingencyBase {

    /**
     * Readable step labels for the scenario; execute does not read them.
     */
    public FillProfitableDisconnectContingency() {
        super("D - create the contingency, disconnect, fill profitable, reconnect");
        
        addStep("Create: SELL 5 OCO Stop Loss @ASK + 100 ticks / Profitable Exit @BID - 100 ticks");
        addStep("Verify: Sell 5 Profitable");
        addStep("Verify: Sell 5 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Disconnect");
        addStep("Fill Profitable: +2");
        addStep("Reconnect");
        addStep("Verify: Sell 3 Profitable");
        addStep("Verify: Sell 3 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(final ContingencyController controller, final TestLogger logger) {
        final String SYMBOL = "ECL1-";
        final Contract CONTRACT = OrderSlotRegistry.getInstance().getPrimary();
        final String contractName = CONTRACT != null ? CONTRACT.getName() : SYMBOL;
        final Side SIDE = Side.SELL;
        final int QUANTITY = 5;
        // Number of units filled on the profitable order while the controller is disconnected.
        final int FILLED_QUANTITY = 2;
        final int STOP_LOSS_TICKS = 100;
        final int EXIT_TICKS = 100;
        
        final int PLACED = 10;
        final int STOP_LIMIT = 0;
        final int PROFITABLE_LIMIT = 0;
        
        final int EXIT_QUANTITY = QUANTITY;
        final int ENTRY_QUANTITY = QUANTITY;
        
        // Expectations after reconnect: 6 placed, equal to the 3 + 3 sum passed fourth, which is 5
        // - 2 on each leg. PROFITABLE_LIMIT2 equals the 2 units filled.
        final int PLACED2 = 6;
        final int STOP_LIMIT2 = 0;
        final int PROFITABLE_LIMIT2 = FILLED_QUANTITY;
        
        final int EXIT_QUANTITY2 = 3;
        final int ENTRY_QUANTITY2 = 3;
        
        // create
        final AccountDescription account = loadAccount(controller, logger);
        if (account == null)
            return;
        
        final Contract contract = loadContract(contractName, controller, logger);
        if (contract == null)
            return;
        
        // load range for entry
        final PriceSnapshot range = loadRange(SIDE, contract, controller, logger);
        if (range == null)
            return;
        
        // create the descriptor
        final double stopLossPrice = SIDE == Side.BUY ? range.getDisplayAsk() + STOP_LOSS_TICKS * contract.getTickSize() : range.getDisplayBid() - STOP_LOSS_TICKS * contract.getTickSize();
        // For a SELL, bid 50.00, ask 50.02 and tick 0.01 give a stop of 49.00 and an exit of
        // 51.02.
        final double exitPrice = SIDE == Side.BUY ? range.getDisplayBid() - EXIT_TICKS * contract.getTickSize() : range.getDisplayAsk() + EXIT_TICKS * contract.getTickSize();
        final OcoStopLossOrProfitableExit descriptor = createStandardDescriptor(account, SIDE, QUANTITY, contract, stopLossPrice, exitPrice);
        if (descriptor == null)
            return;
        
        final OrderContingency contingency = createContingency(account, descriptor, controller, logger);
        if (contingency == null)
            return;
        
        // verify
        if (!verifyEntryAndExitDetails(contingency, PLACED, STOP_LIMIT, PROFITABLE_LIMIT, EXIT_QUANTITY + ENTRY_QUANTITY, 0, controller, logger))
            return;
        
        pause();
        
        // find a fillable member (profitable) ...
        final OrderContingency profitable = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitable == null)
            return;
        
        final ObjectList unfilled = waitForPlacedOrders(profitable, controller, logger);
        if (unfilled == null)
            return;
        
        // The first placed order is kept as a reference, and the list is released right after.
        // From here on, only profitableFillable is used.
        final CVSOrder profitableFillable = (CVSOrder)unfilled.first();
        unfilled.release();
        
        pause();
        
        // disconnect
        if (!disconnect(controller, logger))
            return;
        
        // fill exit
        if (fillOrder(profitableFillable, FILLED_QUANTITY, controller, logger) == null) {
            // Reconnects before returning so that a failed fill does not leave the controller
            // disconnected.
            reconnect(controller, logger);
            return;
        }
        
        pause();
        
        // reconnect
        if (!reconnect(controller, logger))
            return;
        
        // Pauses after the reconnect before checking the counts.
        pause();
        
        // verify
        if (!verifyEntryAndExitDetails(contingency, PLACED2, STOP_LIMIT2, PROFITABLE_LIMIT2, EXIT_QUANTITY2 + ENTRY_QUANTITY2, 0, controller, logger))
            return;
        
        // Reached only when the post-reconnect counts match the partial-fill expectations.
        succeed("passed");
    }
}
