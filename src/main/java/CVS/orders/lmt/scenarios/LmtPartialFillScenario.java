/*
 * Runs a stop-loss scenario that saves a contingency and then changes its exit before reloading.
 * It places a 3-lot sell entry, attaches a stop exit, reprices the exit and saves the contingency
 * to XML. It then enlarges the exit, partly fills it and shrinks it again. Next it restores the
 * contingency against the original entry, fills the exit found through the restored object, and
 * checks the quantities and the COMPLETE_FILLED status. Each helper result is checked at once, and
 * a null or false return ends execute before succeed.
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

public class LmtPartialFillScenario extends StopLossScenario
{

    public LmtPartialFillScenario()
    {
        super("LMT - V - attach to order, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load");
        appendLog("Order: Sell 3 @ASK + 100 ticks");
        appendLog("Attach: Buy 3 STOP @ASK + 120 ticks");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Replace: Buy 3 STOP @ASK + 120");
        appendLog("   with: Buy 3 STOP @ASK + 115");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Save");
        appendLog("Replace: Buy 3 STOP @ASK + 115");
        appendLog("   with: Buy 5 STOP @ASK + 115");
        appendLog("Partial Fill Placed: +1");
        appendLog("Replace: Buy 4 STOP @ASK + 115");
        appendLog("   with: Buy 1 STOP @ASK + 115");
        appendLog("Load");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 1 / 2 filled");
        appendLog("Fill Placed: +1");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 2 / 2 filled");
        appendLog("Status: COMPLETE_FILLED");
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
        int entryQty = 3;
        // partialFillQty is the one-lot fill of the enlarged 5-lot exit; resizedPartialQty then
        // sets the exit's quantity to 1.
        int partialFillQty = 1;
        int tickOffset = 100;
        int stopTickOffset = 120;
        // The exit is repriced to ask plus 115 ticks; for example, ask 50.00 and tick 0.01 give
        // 51.15, against a starting stop at bid plus 120 ticks.
        int replacePriceTickOffset = 115;
        int expandedQty = 5;
        int resizedPartialQty = 1;
        int fillPlacedQty = 1;
        int entryTotal = 3;
        int entryFilled = 0;
        int exitTotal = 3;
        int exitFilledInitial = 0;
        // After the load the check expects 1 open and 1 filled exit lot; after the last fill it
        // expects 0 open and 2 filled. The parent stays at 3 open and 0 filled throughout.
        int postFillParentTotal = 3;
        int postFillParentFilled = 0;
        int postFillExitTotal = 1;
        int postFillExitFilled = 1;
        int postReloadParentTotal = 3;
        int postReloadParentFilled = 0;
        int postReloadExitTotal = 0;
        int postReloadExitFilled = 2;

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
        CVSOrder sellOrder = placeOrder(side, entryQty, contract,
                                        side == CVS.order.Side.BUY
                                                ? prices.getDisplayBid() - contract.getTickSize() * tickOffset
                                                : prices.getDisplayAsk() + contract.getTickSize() * tickOffset,
                                        controller, logger);
        if (sellOrder == null)
        {
            return;
        }
        // Holds the entry order so the saved XML can be reloaded against it at the end.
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
        pause();
        // The same expected values are passed before and after the price replace, because that
        // replace changes only the price.
        if (!verifyEntryAndExitPlaced(contingency, entryTotal, entryFilled, exitTotal, exitFilledInitial,
                                      controller, logger))
        {
            return;
        }
        CVSOrder stopOrder = waitForFirstOrder(contingency, controller, logger);
        if (stopOrder == null)
        {
            return;
        }
        CVSOrder updatedStopOrder = replaceOrderPrice(stopOrder,
                                                      side == CVS.order.Side.BUY
                                                              ? prices.getDisplayBid() - contract.getTickSize() * replacePriceTickOffset
                                                              : prices.getDisplayAsk() + contract.getTickSize() * replacePriceTickOffset,
                                                      controller, logger);
        if (updatedStopOrder == null)
        {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(contingency, entryTotal, entryFilled, exitTotal, exitFilledInitial,
                                      controller, logger))
        {
            return;
        }
        // The XML captures the 3-lot exit at the new price; the quantity changes that follow are
        // not in it.
        XmlNode savedContingency = saveContingency(contingency, controller, logger);
        if (savedContingency == null)
        {
            return;
        }
        pause();
        // Enlarges the exit from 3 to 5 lots after the save, so the live exit no longer matches
        // the saved state.
        CVSOrder expandedOrder = replaceOrderQty(updatedStopOrder, expandedQty, controller, logger);
        if (expandedOrder == null)
        {
            return;
        }
        pause();
        // Fills 1 of the 5 exit lots.
        CVSOrder partialOrder = fillOrder(expandedOrder, partialFillQty, controller, logger);
        if (partialOrder == null)
        {
            return;
        }
        pause();
        // Sets the partly filled exit's quantity to 1; the returned order is not kept, because the
        // exit is located again through the restored contingency.
        if (replaceOrderQty(partialOrder, resizedPartialQty, controller, logger) == null)
        {
            return;
        }
        pause();
        // Restores from the XML saved before the resize and fill, tied to the original entry
        // order; the later checks and the final fill use this restored object.
        OrderContingency restored = loadContingencyForOrder(savedContingency, initialSellOrder, controller, logger);
        if (restored == null)
        {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(restored, postFillParentTotal, postFillParentFilled, postFillExitTotal, postFillExitFilled,
                                      controller, logger))
        {
            return;
        }
        // Takes the first order of the restored contingency as the exit to fill next.
        CVSOrder filledExitOrder = waitForFirstOrder(restored, controller, logger);
        if (filledExitOrder == null)
        {
            return;
        }
        // One more lot filled gives the 2 filled exit lots expected in the final check.
        if (fillOrder(filledExitOrder, fillPlacedQty, controller, logger) == null)
        {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(restored, postReloadParentTotal, postReloadParentFilled, postReloadExitTotal, postReloadExitFilled,
                                      controller, logger))
        {
            return;
        }
        if (!verifyStatus(restored, OrderState2.COMPLETE_FILLED, controller, logger))
        {
            return;
        }

        succeed("passed");
    }

}
