/*
 * Runs one stop-loss scenario against the contingency controller. It places a sell entry order and
 * attaches a stop exit. It then shrinks and reprices the exit, checking entry and exit quantities
 * after each change, and saves the contingency to XML. After the save it resizes and reprices the
 * exit again, fills it, and restores the saved XML against the original entry order. The
 * constructor only records the expected steps as log text, and execute does the work through
 * helpers inherited from StopLossScenario. Each helper result is checked at once, and any null or
 * false return ends execute before succeed is reached.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.xml.XmlNode;

public class LmtAttachReplaceScenario extends StopLossScenario
{

    /**
     * The appended lines are descriptive text only; execute never reads them, so editing a
     * quantity or offset below also needs a matching edit here to keep the log in step.
     */
    public LmtAttachReplaceScenario()
    {
        super("LMT - U - attach to order, save, replace the placed order's qty and price, then fill placed, load");
        appendLog("Order: Sell 3 @ASK + 100 ticks");
        appendLog("Attach: Buy 3 STOP @ASK + 120 ticks");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Replace: Buy 3 STOP @ASK + 120");
        appendLog("   with: Buy 2 STOP @ASK + 120");
        appendLog("Verify: Buy 2 STOP");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 2 filled");
        appendLog("Replace: Buy 2 STOP @ASK + 120");
        appendLog("   with: Buy 2 STOP @ASK + 115");
        appendLog("Verify: Buy 2 STOP");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 2 filled");
        appendLog("Save");
        appendLog("Replace: Buy 2 STOP @ASK + 115");
        appendLog("   with: Buy 1 STOP @ASK + 115");
        appendLog("Replace: Buy 1 STOP @ASK + 115");
        appendLog("   with: Buy 1 STOP @ASK + 110");
        appendLog("Fill Placed: +1");
        appendLog("Load");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 1 / 1 filled");
        appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        // This symbol is used only when the registry has no primary contract; either way the name
        // is resolved again through loadContract, whose result replaces contract.
        String symbol = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null)
        {
            symbol = contract.getName();
        }
        // With side SELL, the entry is priced at ask plus 100 ticks and the stop at bid plus 120
        // ticks; for example, ask 50.00, bid 49.99 and tick 0.01 give an entry at 51.00 and a stop
        // at 51.19.
        CVS.order.Side side = CVS.order.Side.SELL;
        int entryQty = 3;
        int tickOffset = 100;
        int stopTickOffset = 120;
        int replaceQty = 2;
        int replacePriceTickOffset = 95;
        int partialFillQty = 1;
        int finalReplacePriceTickOffset = 80;
        int fillPlacedQty = 1;
        // Expected values for the four checks, passed as parent total, parent filled, exit total
        // and exit filled; the exit total follows the exit's replaced quantity, 3 and then 2.
        int verify1ParentTotal = 3;
        int verify1ParentFilled = 0;
        int verify1ExitTotal = 3;
        int verify1ExitFilled = 0;
        int verify2ParentTotal = 3;
        int verify2ParentFilled = 0;
        int verify2ExitTotal = 2;
        int verify2ExitFilled = 0;
        int verify3ParentTotal = 3;
        int verify3ParentFilled = 0;
        int verify3ExitTotal = 2;
        int verify3ExitFilled = 0;
        // The final check, on the reloaded contingency after the one-lot exit fill, expects 0 open
        // and 1 filled exit lot.
        int verify4ParentTotal = 3;
        int verify4ParentFilled = 0;
        int verify4ExitTotal = 0;
        int verify4ExitFilled = 1;

        // Only tested for null; the account itself is not needed later in this scenario.
        if (loadAccount(controller, logger) == null)
        {
            return;
        }
        contract = loadContract(symbol, controller, logger);
        if (contract == null)
        {
            return;
        }
        // The snapshot is taken once, and every later price is an offset from these same ask and
        // bid values, even after pauses.
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null)
        {
            return;
        }
        CVSOrder sellOrder = placeOrder(side, entryQty, contract,
                                        side == CVS.order.Side.BUY
                                                ? prices.getDisplayBid() - contract.getTickSize() * tickOffset
                                                : prices.getDisplayAsk() + contract.getTickSize() * tickOffset,
                                        controller, logger);
        if (sellOrder == null)
        {
            return;
        }
        // Kept so the saved XML can be reloaded against the entry order at the end, after the exit
        // has been replaced several times.
        CVSOrder initialSellOrder = sellOrder;
        StopLossExitDescriptor descriptor = createStopDescriptor(sellOrder,
                                                                 side == CVS.order.Side.BUY
                                                                         ? prices.getDisplayAsk() - contract.getTickSize() * stopTickOffset
                                                                         : prices.getDisplayBid() + contract.getTickSize() * stopTickOffset);
        if (descriptor == null)
        {
            return;
        }
        OrderContingency contingency = attachContingency(descriptor, sellOrder, controller, logger);
        if (contingency == null)
        {
            return;
        }
        // Every check in this method follows a pause after the preceding order change.
        pause();
        if (!verifyEntryAndExitPlaced(contingency, verify1ParentTotal, verify1ParentFilled, verify1ExitTotal,
                                      verify1ExitFilled,
                                      controller, logger))
        {
            return;
        }
        // The contingency's first order is treated as the stop exit; each later replace acts on
        // the order returned by the step before it, not on this reference.
        CVSOrder stopOrder = waitForFirstOrder(contingency, controller, logger);
        if (stopOrder == null)
        {
            return;
        }
        // Shrinks the exit from 3 to 2 lots, while the entry total stays 3 in the next check.
        CVSOrder updatedStopOrder = replaceOrderQty(stopOrder, replaceQty, controller, logger);
        if (updatedStopOrder == null)
        {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(contingency, verify2ParentTotal, verify2ParentFilled, verify2ExitTotal,
                                      verify2ExitFilled,
                                      controller, logger))
        {
            return;
        }
        // Reprices the exit to ask plus 95 ticks; with the figures above, that is 50.00 + 0.95 =
        // 50.95.
        CVSOrder priceOrder = replaceOrderPrice(updatedStopOrder,
                                                side == CVS.order.Side.BUY
                                                        ? prices.getDisplayBid() - contract.getTickSize() * replacePriceTickOffset
                                                        : prices.getDisplayAsk() + contract.getTickSize() * replacePriceTickOffset,
                                                controller, logger);
        if (priceOrder == null)
        {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(contingency, verify3ParentTotal, verify3ParentFilled, verify3ExitTotal,
                                      verify3ExitFilled,
                                      controller, logger))
        {
            return;
        }
        // Captures the contingency while the exit is 2 lots at the repriced level; the steps after
        // this change only the live orders, and the final load restores from this XML.
        XmlNode savedContingency = saveContingency(contingency, controller, logger);
        if (savedContingency == null)
        {
            return;
        }
        pause();
        // Here partialFillQty is used as the new exit quantity, resizing the exit from 2 lots to
        // 1; it is not a fill.
        CVSOrder resizedOrder = replaceOrderQty(priceOrder, partialFillQty, controller, logger);
        if (resizedOrder == null)
        {
            return;
        }
        pause();
        // Second reprice, to ask plus 80 ticks, for example 50.80 with ask 50.00 and tick 0.01.
        CVSOrder repricedOrder = replaceOrderPrice(resizedOrder,
                                                   side == CVS.order.Side.BUY
                                                           ? prices.getDisplayBid() - contract.getTickSize() * finalReplacePriceTickOffset
                                                           : prices.getDisplayAsk() + contract.getTickSize() * finalReplacePriceTickOffset,
                                                   controller, logger);
        if (repricedOrder == null)
        {
            return;
        }
        pause();
        // Fills the single remaining exit lot; only the null test matters, since the returned
        // order is not used afterwards.
        if (fillOrder(repricedOrder, fillPlacedQty, controller, logger) == null)
        {
            return;
        }
        pause();
        // Rebuilds a contingency from the XML saved at the 2-lot stage and ties it to the original
        // entry order; the remaining checks run on this restored object, not on the live
        // contingency.
        OrderContingency restored = loadContingencyForOrder(savedContingency, initialSellOrder, controller, logger);
        if (restored == null)
        {
            return;
        }
        if (!verifyEntryAndExitPlaced(restored, verify4ParentTotal, verify4ParentFilled, verify4ExitTotal,
                                      verify4ExitFilled,
                                      controller, logger))
        {
            return;
        }
        // The restored contingency must report COMPLETE_FILLED for the scenario to pass.
        if (!verifyStatus(restored, OrderState2.COMPLETE_FILLED, controller, logger))
        {
            return;
        }
        succeed("passed");
    }

}
