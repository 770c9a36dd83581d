/*
 * Attaches a stop-loss exit to a filled one-lot sell position, saves the contingency to XML, and
 * reloads it. It then checks that the restored contingency has the same quantities as the
 * original. Setup matches the other position scenarios, and the restore is tied to the order
 * returned by fillOrder. Any helper that returns null or false ends execute before succeed.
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
import CVS.xml.XmlNode;

public class PosSaveLoadScenario extends StopLossScenario
{

    public PosSaveLoadScenario()
    {
        super("POS - C - attach to a position, save, load");
        appendLog("Position: Sold 1 @ASK + 100 ticks");
        appendLog("Attach: @ASK + 120 ticks");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 1 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Load");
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
        // Expected values passed to verifyEntryAndExit both before the save and after the load:
        // parent 0 and 1, exit 0 and 1, and an exit count of 0.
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
        // sellOrder now refers to the filled order, which is used for the descriptor, the position
        // lookup and the later load.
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
        // The first position in the list, cast to FilledOrder, becomes the parent of the
        // contingency that is saved below.
        OrderContingency contingency = attachContingency(descriptor, (FilledOrder) positions.first(), controller, logger);
        if (contingency == null)
        {
            return;
        }
        if (!verifyEntryAndExit(contingency, entryParentQty, entryParentFilled, exitQty, exitFilled, expectedExitCount, controller, logger))
        {
            return;
        }
        // The save comes only after the first check has passed, so the XML reflects a verified
        // state.
        XmlNode savedContingency = saveContingency(contingency, controller, logger);
        if (savedContingency == null)
        {
            return;
        }
        pause();
        // The restore is tied to the filled sell order, not to the position object the contingency
        // was attached to.
        OrderContingency restored = loadContingencyForOrder(savedContingency, sellOrder, controller, logger);
        if (restored == null)
        {
            return;
        }
        pause();
        // The same expected values are applied to the restored object, so any quantity difference
        // after the load fails the scenario.
        if (!verifyEntryAndExit(restored, entryParentQty, entryParentFilled, exitQty, exitFilled, expectedExitCount, controller, logger))
        {
            return;
        }
        succeed("passed");
    }

}
