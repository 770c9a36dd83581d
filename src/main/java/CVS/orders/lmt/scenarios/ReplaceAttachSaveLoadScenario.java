/*
 * Runs a scenario that checks saving a stop-loss contingency and loading it straight back changes
 * nothing. The loaded contingency must then still react to fills on its placed exit order. The
 * inherited helpers run in order: setup, a 20-lot limit sell, a fill of 2, a reprice, the attach,
 * a fill of 3, then save, load and a fill of the placed orders. Checks come between these steps.
 * Any null, false or short fill count ends the run before succeed.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.xml.XmlNode;

public class ReplaceAttachSaveLoadScenario extends StopLossScenario {
    public ReplaceAttachSaveLoadScenario() {
        // The description and steps document the run; execute uses its own numbers.
        super("LMT - H - attach to replaced partial filled order, then fill order, save, load, fill placed");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @ASK + 120 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Save");
        addStep("Load");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Fill Placed: +2");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 2 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Fallback symbol, replaced by the registry's primary contract name when one exists.
        String primarySymbol = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            primarySymbol = primaryContract.getName();
        }
        Side entrySide = Side.SELL;
        int entryQuantity = 20;
        int fillQuantity = 2;
        int secondFillQuantity = 3;
        int placedFillQuantity = 2;
        int orderTickOffset = 100;
        int replaceTickOffset = 105;
        int priceTickOffset = 120;
        // 18 = 20 ordered - 2 filled before the attach.
        int stopQuantity = 18;
        int expectedEntryFilledAfterAttach = 0;
        int expectedEntryOrderedAfterAttach = 18;
        int expectedExitFilledAfterAttach = 0;
        int expectedStopQuantityAfterAttach = 18;
        int expectedEntryFilledAfterFill = 3;
        int expectedEntryOrderedAfterFill = 18;
        int expectedExitFilledAfterFill = 0;
        // Filling the exit does not touch the entry, so it stays at 3 filled.
        int expectedEntryFilledAfterPlacedFill = 3;
        int expectedEntryOrderedAfterPlacedFill = 18;
        // 18 - 2 exit fills = 16 left on the exit.
        int expectedExitOrderedAfterPlacedFill = 16;
        int expectedExitFilledAfterPlacedFill = 2;

        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(primarySymbol, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot initialPrices = loadRange(entrySide, contract, controller, logger);
        if (initialPrices == null) {
            return;
        }
        // SELL takes the ask branch: for example 50.00 + 0.01 * 100 = 51.00.
        double orderPrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayBid() - contract.getTickSize() * orderTickOffset
                : initialPrices.getDisplayAsk() + contract.getTickSize() * orderTickOffset;
        CVSOrder order = placeOrder(entrySide, entryQuantity, contract, orderPrice, controller, logger);
        if (order == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(order, fillQuantity, controller, logger);
        if (filledOrder == null) {
            return;
        }
        // 5 ticks further from the same snapshot, for example 51.05.
        double replacePrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayBid() - contract.getTickSize() * replaceTickOffset
                : initialPrices.getDisplayAsk() + contract.getTickSize() * replaceTickOffset;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replacePrice, controller, logger);
        if (replacedOrder == null) {
            return;
        }
        // For SELL the trigger is bid + 120 ticks, for example 49.99 + 1.20 = 51.19.
        double triggerPrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayAsk() - contract.getTickSize() * priceTickOffset
                : initialPrices.getDisplayBid() + contract.getTickSize() * priceTickOffset;
        StopLossExitDescriptor descriptor = createStopDescriptor(filledOrder, triggerPrice);
        if (descriptor == null) {
            return;
        }
        // The contingency is bound to the replaced order, while the descriptor came from the first
        // fill's order.
        OrderContingency contingency = attachContingency(descriptor, replacedOrder, controller, logger);
        if (contingency == null) {
            return;
        }
        if (!verifyEntryAndExitPlaced(contingency, stopQuantity, expectedEntryFilledAfterAttach, expectedEntryOrderedAfterAttach, expectedExitFilledAfterAttach, controller, logger)) {
            return;
        }
        // The fill of 3 returns the order that the saved XML is later loaded against.
        CVSOrder filledSecond = fillOrder(replacedOrder, secondFillQuantity, controller, logger);
        if (filledSecond == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(contingency, expectedStopQuantityAfterAttach, expectedEntryFilledAfterFill, expectedEntryOrderedAfterFill, expectedExitFilledAfterFill, controller, logger)) {
            return;
        }
        // The snapshot holds 3 entry fills and no exit fills; a null result ends the run.
        XmlNode save = saveContingency(contingency, controller, logger);
        if (save == null) {
            return;
        }
        pause();
        // The load happens right after the save with no fills in between, against the same order
        // returned by the fill of 3.
        OrderContingency loadedContingency = loadContingency(save, filledSecond, controller, logger);
        if (loadedContingency == null) {
            return;
        }
        // These are the same expectations as the pre-save check, so the save/load round trip must
        // not change any count.
        if (!verifyEntryAndExitPlaced(loadedContingency, expectedStopQuantityAfterAttach, expectedEntryFilledAfterFill, expectedEntryOrderedAfterFill, expectedExitFilledAfterFill, controller, logger)) {
            return;
        }
        // The result must equal the requested 2; any other count stops the run before the last
        // check.
        int fillResult = fillPlacedOrders(loadedContingency, placedFillQuantity, controller, logger);
        if (fillResult != placedFillQuantity) {
            return;
        }
        pause();
        // The first expected count passed here is expectedEntryOrderedAfterPlacedFill, whose value
        // of 18 equals the stop size; the exit must show 2 filled and 16 left.
        if (!verifyEntryAndExitPlaced(loadedContingency, expectedEntryOrderedAfterPlacedFill, expectedEntryFilledAfterPlacedFill, expectedExitOrderedAfterPlacedFill, expectedExitFilledAfterPlacedFill, controller, logger)) {
            return;
        }
        // Only reached once every step and check has passed.
        succeed("passed");
    }
}
