/*
 * Runs a scripted best-ask sell scenario that replaces the working order at a higher price and
 * then completes it. It creates a 5-lot contingency one tick under the ask and checks the order's
 * price and entry/exit figures. It lowers the ask two ticks and checks again, then replaces the
 * order at three ticks above the ask. After another two-tick drop it checks that the order is back
 * one tick under the new ask, fills 5 lots and expects COMPLETE_FILLED. Every helper result is
 * checked, and a null or false return ends the run before succeed.
 */
package CVS.contingency.tests;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestAskOrder;
import CVS.orderentry2.AccountDescription;

/**
 * Supplies only the scenario text and execute; the loaders, verifiers, fill and replace helpers
 * come from BestAskTestBase.
 */
public class ReplaceHigherPriceTest extends BestAskTestBase
{
    /**
     * The constructor records the title and descriptive step lines only; every market action
     * happens in execute.
     */
    public ReplaceHigherPriceTest()
    {
        super("L - create the contingency, then move ask, replace with a higher price, move ask, complete fill");
        appendLog("Create: Sell 5 @ASK - 1 tick");
        appendLog("Verify: Order placed at ASK - 1 tick");
        appendLog("Move ask: -1 ticks");
        appendLog("Verify: Sell 5 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Replace: Sell 5 @ASK - 1 tick");
        appendLog("   with: Sell 5 @ASK + 3 tick");
        appendLog("Verify: Sell 5 order @ 3 ticks above latest best ask");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Move ask: -1 ticks");
        appendLog("Verify: Sell 5 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Fill: +5");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 5 / 5 filled");
        appendLog("Verify: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        // Default symbol, used only when OrderSlotRegistry reports no primary contract.
        String symbol = "LBR1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) symbol = primaryContract.getName();

        Side side = Side.SELL;

        int initialQty = 5;
        // The same value is later passed to fillOrder, so the fill covers the whole 5-lot order.
        int replacedQty = 5;

        // Used in the explicit price arithmetic of the replace step, not through
        // PriceTicks.addTicks.
        int replaceTicks = 3;   // replace at ASK + 3 ticks

        // A thirty-tick band on each side covers the whole run: two drops of two ticks each and a
        // replace three ticks above the ask all stay well inside it.
        int lowTicks = 30;
        int highTicks = 30;

        int tickOffset = 1;     // ASK - 1 tick
        int moveTicks = 1;      // move again

        // First order verification
        int entryQty = 5;
        int exitQty = 5;
        int zeroFilled = 0;

        // Verification after replacing price
        int replacedEntryQty = 5;
        int replacedExitQty = 5;
        int replacedZeroFilled = 0;

        // Verification after complete fill
        int fillEntryQty = 0;
        int fillZero = 0;
        int fillExitQty = 5;

        // A null from any loader ends the test, so later steps never see a missing account,
        // contract or prices controller.
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;
        Contract contract = loadContract(symbol, controller, logger);
        if (contract == null) return;
        PricesController pricesController = loadPricesController(side, contract, controller, logger);
        if (pricesController == null) return;

        // Initial best ASK
        pricesController.sendPending();
        // A null snapshot stops the run before any contingency is created, leaving nothing to
        // cancel.
        PriceSnapshot snapshot = pricesController.createSnapshot();
        if (snapshot == null) return;

        double currentAsk = pricesController.createSnapshot().getAsk();
        logger.log("Market: current ask = " + currentAsk);

        // Wide price range around the ask
        double lowPrice = PriceTicks.roundToTick(contract, PriceTicks.subtractTicks(contract, currentAsk, lowTicks));
        double highPrice = PriceTicks.roundToTick(contract, PriceTicks.addTicks(contract, currentAsk, highTicks));

        // -------------------------------
        // Create contingency
        // -------------------------------
        AutoBestAskOrder descriptor = createBestAskDescriptor(account, initialQty, contract, snapshot.getAsk(), lowPrice, highPrice, tickOffset);
        if (descriptor == null) return;
        OrderContingency contingency = createContingency(account, descriptor, controller, logger);
        if (contingency == null) return;

        pause();
        pause();

        // Wait for first order
        CVSOrder firstOrder = waitForFirstOrder(contingency, controller, logger);
        if (firstOrder == null) return;

        double firstPrice = firstOrder.getPrice();
        logger.log("Order placed at: " + firstPrice);

        // Expected first price is one tick under currentAsk; compareValues returning 0 is what
        // counts as a match.
        double expectedFirstAsk = PriceTicks.subtractTicks(contract, currentAsk, tickOffset);

        if (contract.compareValues(firstPrice, expectedFirstAsk) != 0)
        {
            logger.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at ASK - 1 tick: TRUE");

        // Verify first order entry/exit qty
        if (!verifyEntryAndExitPlaced(contingency, entryQty, zeroFilled, exitQty, zeroFilled, controller, logger)) return;

        logger.log("Market: ask = " + pricesController.createSnapshot().getAsk() + " start moving:");
        logger.indentIn();

        // -------------------------------
        // FIRST: Move ask -2 ticks
        // -------------------------------
        int firstMove = tickOffset + moveTicks;
        pricesController.adjustAsk(-firstMove);
        pause();
        pause();

        logger.log("Ask moved in " + firstMove + " ticks. ask = "
                + pricesController.createSnapshot().getAsk()
                + ". Order replaced - create new best ask.");
        logger.indentOut();
        logger.log("Market: ask = " + pricesController.createSnapshot().getAsk() + " stop moving.");
        pause();
        pause();
        // Read after the market settles; the second expectation is one tick under this ask, not
        // under currentAsk.
        double ask = pricesController.createSnapshot().getAsk();

        // Wait for replaced order
        CVSOrder secondOrder = waitForFirstOrder(contingency, controller, logger);
        if (secondOrder == null) return;

        double secondPrice = secondOrder.getPrice();
        logger.log("Order placed at: " + secondPrice);

        double expectedSecondAsk = PriceTicks.subtractTicks(contract, ask, tickOffset);
        if (contract.compareValues(secondPrice, expectedSecondAsk) != 0)
        {
            logger.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at ASK - 1 tick: TRUE");

        // verify entry/exit still 5/5 BEFORE replacing
        if (!verifyEntryAndExitPlaced(contingency, entryQty, zeroFilled, exitQty, zeroFilled, controller, logger)) return;
        pause();
        // -------------------------------
        // Replace slot at ASK + 3 ticks
        // -------------------------------
        double askNow = pricesController.createSnapshot().getAsk();
        // Example: askNow 100.00 with tick size 0.25 gives 100.00 + 0.25 × 3 = 100.75; roundToTick
        // snaps the double sum back onto the tick grid.
        double replaceTargetPrice = PriceTicks.roundToTick(contract, askNow + contract.getTickSize() * replaceTicks);

        logger.log("Order replaced at ASK + " + replaceTicks + " ticks: "
                + replaceTargetPrice
                + ". Ask price: " + askNow);

        // Replaces secondOrder, the order working after the first move; a null result ends the
        // run.
        if (replaceOrderPrice(secondOrder, replaceTargetPrice, controller, logger) == null) return;

        pause();
        pause();

        // verify entry & exit updated to 5 / 0 after price change
        if (!verifyEntryAndExitPlaced(contingency, replacedEntryQty, zeroFilled, replacedExitQty, replacedZeroFilled, controller, logger)) return;

        // -------------------------------
        // SECOND: Move ask -2 ticks again
        // -------------------------------
        logger.log("Market: ask = " + pricesController.createSnapshot().getAsk() + " start moving:");
        logger.indentIn();
        // Same two-tick drop as the first move, now applied while the order sits above the ask.
        int secondMove = tickOffset + moveTicks;
        pricesController.adjustAsk(-secondMove);
        pause();
        pause();

        logger.log("Ask moved in " + secondMove + " ticks. ask = "
                + pricesController.createSnapshot().getAsk()
                + ". Order replaced - create new best ask.");
        logger.indentOut();
        logger.log("Market: ask = " + pricesController.createSnapshot().getAsk() + " stop moving.");
        pause();
        pause();

        double ask3 = pricesController.createSnapshot().getAsk();

        // Wait for replaced order after second move
        CVSOrder thirdOrder = waitForFirstOrder(contingency, controller, logger);
        if (thirdOrder == null) return;

        double thirdPrice = thirdOrder.getPrice();
        logger.log("Order placed at: " + thirdPrice);

        // The expectation is one tick under ask3, so the test requires the contingency to pull the
        // order back under the ask after the upward replace.
        double expectedThirdAsk = PriceTicks.subtractTicks(contract, ask3, tickOffset);
        if (contract.compareValues(thirdPrice, expectedThirdAsk) != 0)
        {
            logger.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at ASK - 1 tick: TRUE");

        // verify after second move: qty still 5/5
        if (!verifyEntryAndExitPlaced(contingency, replacedEntryQty, zeroFilled, replacedExitQty, replacedZeroFilled, controller, logger)) return;
        pause();

        // -------------------------------
        // FILL: fill +5
        // -------------------------------
        if (fillOrder(thirdOrder, replacedQty, controller, logger) == null) return;
        pause();

        // verify entry/exit fully filled
        if (!verifyEntryAndExitPlaced(contingency, fillEntryQty, zeroFilled, fillZero, fillExitQty, controller, logger)) return;

        // -------------------------------
        // FINAL: verify COMPLETE FILLED
        // -------------------------------
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        succeed("passed");

        pause();

        // Reached only after succeed, so the cancel runs on the passing path.
        pricesController.cancelAll();
        pause();
        pause();
    }
}
