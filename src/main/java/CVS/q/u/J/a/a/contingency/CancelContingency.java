/*
 * Creates a SELL 5 OCO stop-loss/profitable-exit contingency priced from a live snapshot and
 * checks its placed counts. It then cancels the first order the contingency placed and expects the
 * whole contingency to reach DELETED. Any helper failure ends the run before succeed.
 */
package CVS.q.u.J.a.a.contingency;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class CancelContingency extends ContingencyBase {

    /**
     * Readable step labels for the scenario; execute does not read them.
     */
    public CancelContingency() {
        super("B - create the contingency, then cancel contingency");
        
        addStep("Create: SELL 5 OCO Stop Loss @ASK + 100 ticks / Profitable Exit @BID - 100 ticks");
        addStep("Verify: Sell 5 Profitable");
        addStep("Verify: Sell Buy 5 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(final ContingencyController controller, final TestLogger logger) {
        final String SYMBOL = "ECL1-";
        final Contract CONTRACT = OrderSlotRegistry.getInstance().getPrimary();
        final String contractName = CONTRACT != null ? CONTRACT.getName() : SYMBOL;
        final Side SIDE = Side.SELL;
        final int QUANTITY = 5;
        final int STOP_LOSS_TICKS = 100;
        final int EXIT_TICKS = 100;
        
        // PLACED is 10, which matches EXIT_QUANTITY + ENTRY_QUANTITY = 5 + 5 passed as the fourth
        // verify argument. Both limit counts are expected to start at 0.
        final int PLACED = 10;
        final int STOP_LIMIT = 0;
        final int PROFITABLE_LIMIT = 0;
        
        final int EXIT_QUANTITY = QUANTITY;
        final int ENTRY_QUANTITY = QUANTITY;
        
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
        // For a SELL the stop (line above) is bid - 100 ticks and the exit is ask + 100 ticks.
        // With bid 50.00, ask 50.02 and tick 0.01 these come to 49.00 and 51.02.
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
        
        // Takes the first order the contingency has placed; cancelling this single order is what
        // the final DELETED check depends on.
        final CVSOrder unfilled = (CVSOrder)waitForPlacedOrders(contingency, controller, logger).first();
        if (unfilled == null)
            return;
        
        // There are pauses on each side of the order lookup before the cancel is sent.
        pause();
        
        // cancel to destroy contingency
        if (!cancelOrder(unfilled, controller, logger))
            return;
        
        // verify cancelled
        if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger))
            return;
        
        // Reached only after the cancel succeeded and the contingency reported DELETED.
        succeed("passed");
    }
}
