/*
 * Checks that the exit orders a stop-loss contingency creates are flagged as manual. It places a
 * 20-lot sell entry, fills 2 lots, attaches a stop exit and verifies the open quantities. It then
 * lists the account's paper-trading working orders for the contract and runs verifyManual on each
 * one that the contingency reports as an exit. As in the sibling scenarios, any helper that
 * returns null or false ends execute before succeed.
 */
package CVS.orders.lmt.scenarios;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.TradingMode;

public class LmtManualAutoVerifyScenario extends StopLossScenario
{
    public LmtManualAutoVerifyScenario()
    {
        super("LMT - W - Manual/Automatic orders verification");
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill Order: +2");
        appendLog("Attach: @ASK + 120 ticks");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 0 / 18 filled");
        appendLog("Verify: Exit 0 / 18 filled");
        appendLog("Verify if the order is manual: isManual = true");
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
        // After 2 of the 20 entry lots are filled, the check expects the parent and the exit each
        // to have 18 open and none filled.
        int entryQty = 20;
        int tickOffset = 100;
        int fillQty = 2;
        int stopTickOffset = 120;
        int parentQty = 18;
        int parentFilled = 0;
        int exitQty = 18;
        int exitFilled = 0;

        // The account is kept because the working-order query below needs it.
        AccountDescription account = loadAccount(controller, logger);
        if (account == null)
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
        // sellOrder is replaced with the order fillOrder returns, so the descriptor and the attach
        // both use the partly filled entry.
        sellOrder = fillOrder(sellOrder, fillQty, controller, logger);
        if (sellOrder == null)
        {
            return;
        }
        // With side SELL, the stop is bid plus 120 ticks; for example, bid 49.99 and tick 0.01
        // give 51.19.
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
        if (!verifyEntryAndExitPlaced(contingency, parentQty, parentFilled, exitQty, exitFilled,
                                      controller, logger))
        {
            return;
        }
        pause();
        // Queries working orders in PAPER mode only; a null list ends the scenario without
        // succeed.
        ObjectListView workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account,
                                                                                             TradingMode.PAPER,
                                                                                             contract);
        if (workingOrders == null)
        {
            return;
        }
        // The list is iterated as CVSOrder elements. A null element ends execute without succeed,
        // and any order whose role is not EXIT is passed over without a check.
        for (CVSOrder workingOrder : (Iterable<CVSOrder>) workingOrders)
        {
            if (workingOrder == null)
            {
                return;
            }
            // orderRelation classifies each working order against this contingency, so only orders
            // it reports as EXIT reach verifyManual.
            ContingencyRole role = contingency.orderRelation(workingOrder);
            if (role == ContingencyRole.EXIT)
            {
                if (!verifyManual(workingOrder, logger))
                {
                    return;
                }
            }
        }
        succeed("passed");
    }
}
