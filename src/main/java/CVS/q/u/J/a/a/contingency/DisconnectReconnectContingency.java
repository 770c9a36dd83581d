/*
 * Creates the same SELL 5 OCO stop-loss/profitable-exit contingency as the create scenario and
 * checks it. It then disconnects and reconnects the controller and checks the same contingency
 * object again with unchanged expectations. Any failed step, including the disconnect or the
 * reconnect, ends the run before succeed.
 */
package CVS.q.u.J.a.a.contingency;

import CVS.orderentry2.AccountDescription;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class DisconnectReconnectContingency extends ContingencyBase {

    /**
     * Readable step labels for the scenario; execute does not read them.
     */
    public DisconnectReconnectContingency() {
        super("C - create the contingency, disconnect, reconnect");
        
        addStep("Create: SELL 5 OCO Stop Loss @ASK + 100 ticks / Profitable Exit @BID - 100 ticks");
        addStep("Verify: Sell 5 Profitable");
        addStep("Verify: Sell 5 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Verify: Sell 5 Profitable");
        addStep("Verify: Sell 5 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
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
        
        // These expected counts are used both before the disconnect and after the reconnect, so
        // the test requires that nothing changes across the connection cycle.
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
        // For a SELL, bid 50.00, ask 50.02 and tick 0.01 give a stop of 49.00 and an exit of
        // 51.02.
        final double exitPrice = SIDE == Side.BUY ? range.getDisplayBid() - EXIT_TICKS * contract.getTickSize() : range.getDisplayAsk() + EXIT_TICKS * contract.getTickSize();
        final OcoStopLossOrProfitableExit descriptor = createStandardDescriptor(account, SIDE, QUANTITY, contract, stopLossPrice, exitPrice);
        if (descriptor == null)
            return;
        
        // The object created here is not fetched again after the reconnect; the second
        // verification checks this same instance.
        final OrderContingency contingency = createContingency(account, descriptor, controller, logger);
        if (contingency == null)
            return;
        
        // verify
        if (!verifyEntryAndExitDetails(contingency, PLACED, STOP_LIMIT, PROFITABLE_LIMIT, EXIT_QUANTITY + ENTRY_QUANTITY, 0, controller, logger))
            return;
        
        // There is a pause before the disconnect, between the disconnect and the reconnect, and
        // after the reconnect before the second verification.
        pause();
        
        // disconnect
        if (!disconnect(controller, logger))
            return;
        
        pause();
        
        // reconnect
        if (!reconnect(controller, logger))
            return;
        
        pause();
        
        // verify
        if (!verifyEntryAndExitDetails(contingency, PLACED, STOP_LIMIT, PROFITABLE_LIMIT, EXIT_QUANTITY + ENTRY_QUANTITY, 0, controller, logger))
            return;
        
        // Reached only when both verifications match and the connection cycle succeeded.
        succeed("passed");
    }
}
