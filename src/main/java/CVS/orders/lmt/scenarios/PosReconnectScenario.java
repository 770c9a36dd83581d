/*
 * Attaches a stop-loss exit to a filled one-lot sell position and checks that the contingency
 * keeps the same quantities across a disconnect and reconnect. The position is built as in the
 * plain attach scenario. The same verifyEntryAndExit check runs once after the attach and again
 * after the reconnect, on the same contingency object. Any helper that returns null or false ends
 * execute before succeed.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;

public class PosReconnectScenario extends StopLossScenario
{

    public PosReconnectScenario()
    {
        super("POS - B - attach to a position, disconnect, reconnect");
        appendLog("Order: Sell 1 @ASK + 100 ticks");
        appendLog("Fill: +1");
        appendLog("Attach: @ASK + 120 ticks");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 1 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Disconnect");
        appendLog("Reconnect");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 1 filled");
        appendLog("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        String symbol = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null)
        {
            symbol = contract.getName();
        }
        CVS.order.Side side = CVS.order.Side.SELL;
        int entryQty = 1;
        int fillQty = 1;
        int tickOffset = 100;
        int stopTickOffset = 120;
        // One set of expected values is reused for both checks, because the state must match
        // before and after the reconnect.
        int entryParentQty = 0;
        int entryParentFilled = 1;
        int exitQty = 0;
        int exitFilled = 1;
        int expectedExitCount = 0;

        if (loadAccount(controller, logger) == null)
        {
            return;
        }
        contract = loadContract(symbol, controller, logger);
        if (contract == null)
        {
            return;
        }
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null)
        {
            return;
        }
        // With side SELL, the entry is priced at ask plus 100 ticks; for example, ask 50.00 and
        // tick 0.01 give 51.00.
        CVSOrder sellOrder = placeOrder(side, entryQty, contract,
                                        side == CVS.order.Side.BUY
                                                ? prices.getDisplayBid() - contract.getTickSize() * tickOffset
                                                : prices.getDisplayAsk() + contract.getTickSize() * tickOffset,
                                        controller, logger);
        if (sellOrder == null)
        {
            return;
        }
        // The entry must be fully filled before a position can be fetched for the attach.
        sellOrder = fillOrder(sellOrder, fillQty, controller, logger);
        if (sellOrder == null)
        {
            return;
        }
        // The stop is bid plus 120 ticks; for example, bid 49.99 and tick 0.01 give 51.19.
        StopLossExitDescriptor descriptor = createStopDescriptor(sellOrder,
                                                                 side == CVS.order.Side.BUY
                                                                         ? prices.getDisplayAsk() - contract.getTickSize() * stopTickOffset
                                                                         : prices.getDisplayBid() + contract.getTickSize() * stopTickOffset);
        if (descriptor == null)
        {
            return;
        }
        pause();
        ObjectList positions = fetchPositions(sellOrder, controller, logger);
        if (positions == null)
        {
            return;
        }
        // The first position in the list, cast to FilledOrder, becomes the contingency's parent.
        OrderContingency contingency = attachContingency(descriptor, (FilledOrder) positions.first(), controller, logger);
        if (contingency == null)
        {
            return;
        }
        if (!verifyEntryAndExit(contingency, entryParentQty, entryParentFilled, exitQty, exitFilled, expectedExitCount, controller, logger))
        {
            return;
        }
        // The disconnect runs only after the first check has passed, so the second check compares
        // against a verified state.
        if (!disconnect(controller, logger))
        {
            return;
        }
        // Pauses separate the disconnect, the reconnect and the second check.
        pause();
        if (!reconnect(controller, logger))
        {
            return;
        }
        pause();
        // This check reuses the contingency object created before the disconnect rather than
        // loading a new one.
        if (!verifyEntryAndExit(contingency, entryParentQty, entryParentFilled, exitQty, exitFilled, expectedExitCount, controller, logger))
        {
            return;
        }
        succeed("passed");
    }

}
