/*
 * Runs a scripted best-ask sell scenario that raises the order quantity mid-run and then fills it
 * completely. It creates a 2-lot contingency one tick under the ask and checks the order's price
 * and entry/exit figures. It drops the ask two ticks, checks again, and replaces the working order
 * with 4 lots. After a second two-tick drop it checks the price and the 4-lot figures, fills 4
 * lots and expects COMPLETE_FILLED. Each helper result is checked, and a null or false return ends
 * the run before succeed.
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
 * Only the scenario text and execute are defined here; setup, verification and order actions are
 * inherited from BestAskTestBase.
 */
public class ReplaceHigherQtyTest extends BestAskTestBase
{
    /**
     * Records the title and descriptive step lines only; execute performs every action.
     */
    public ReplaceHigherQtyTest()
    {
        super("J - create the contingency, then move ask, replace to a higher qty, move ask, complete fill");
        appendLog("Create: Sell 2 @ASK - 1 tick");
        appendLog("Verify: Order placed at ASK - 1 tick");
        appendLog("Move ask: -1 ticks");
        appendLog("Verify: Sell 2 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 2 filled");
        appendLog("Verify: Exit 0 / 2 filled");
        appendLog("Replace: Sell 2 @ASK - 1 tick");
        appendLog("   with: Sell 4 @ASK + 1 tick");
        appendLog("Verify: Sell 4 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 4 filled");
        appendLog("Verify: Exit 0 / 4 filled");
        appendLog("Move ask: -1 ticks");
        appendLog("Verify: Sell 4 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 4 filled");
        appendLog("Verify: Exit 0 / 4 filled");
        appendLog("fill: +4");
        appendLog("Verify: Entry 0 / 4 filled");
        appendLog("Verify: Exit 4 / 4 filled");
        appendLog("Verify: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        // Default symbol, replaced by the primary contract's name whenever OrderSlotRegistry has
        // one.
        String symbol = "LBR1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) symbol = primaryContract.getName();

        Side side = Side.SELL;

        int initialQty = 2;
        // Used both for the quantity replace and for the final fill, so the fill always matches
        // the new size.
        int replacedQty = 4;

        // Thirty ticks on each side comfortably contains the two two-tick drops the run makes.
        int lowTicks = 30;
        int highTicks = 30;

        int tickOffset = 1;      // ASK - 1 tick
        int moveTicks = 1;      // move again

        // First order verification
        int entryQty = 2;
        int exitQty = 2;
        int zeroFilled = 0;

        // Verification after first replacement
        int replacedEntryQty = 4;
        int replacedExitQty = 4;
        int replacedZeroFilled = 0;

        // Verification after complete fill
        int fillEntryQty = 0;
        int fillExitFilled = 0;
        int fillExitQty = 4;

        // A null from any loader ends the run, so later code can rely on all three objects.
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;
        Contract contract = loadContract(symbol, controller, logger);
        if (contract == null) return;
        PricesController pricesController = loadPricesController(side, contract, controller, logger);
        if (pricesController == null) return;

        // Initial best ASK
        pricesController.sendPending();
        // A null snapshot returns before any contingency is created.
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

        // One tick under currentAsk; compareValues returning 0 is what counts as a match.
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
        // Read after the market settles, so the expected price tracks the moved ask rather than
        // currentAsk.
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

        // verify entry/exit still 2/2 BEFORE replacing
        if (!verifyEntryAndExitPlaced(contingency, entryQty, zeroFilled, exitQty, zeroFilled, controller, logger)) return;
        pause();
        // -------------------------------
        // Replace slot with 4 lots
        // -------------------------------
        if (replaceOrderQty(secondOrder, replacedQty, controller, logger) == null) return;
        pause();
        pause();
        // verify entry & exit updated to 4 / 0
        if (!verifyEntryAndExitPlaced(contingency, replacedEntryQty, zeroFilled, replacedExitQty, replacedZeroFilled, controller, logger)) return;

        // -------------------------------
        // SECOND: Move ask -2 ticks
        // -------------------------------
        logger.log("Market: ask = " + pricesController.createSnapshot().getAsk() + " start moving:");
        logger.indentIn();
        // The second move repeats the two-tick drop with the larger order working.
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

        // The expectation is one tick under ask3, so the resized order must still follow the ask
        // down.
        double expectedThirdAsk = PriceTicks.subtractTicks(contract, ask3, tickOffset);
        if (contract.compareValues(thirdPrice, expectedThirdAsk) != 0)
        {
            logger.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at ASK - 1 tick: TRUE");

        // verify after second move: qty still 4/0
        if (!verifyEntryAndExitPlaced(contingency, replacedEntryQty, zeroFilled, replacedExitQty, replacedZeroFilled, controller, logger)) return;
        pause();

        // -------------------------------
        // FILL: fill +4
        // -------------------------------
        if (fillOrder(thirdOrder, replacedQty, controller, logger) == null) return;
        pause();

        // verify entry/exit fully filled
        if (!verifyEntryAndExitPlaced(contingency, fillEntryQty, zeroFilled, fillExitFilled, fillExitQty, controller, logger)) return;

        // -------------------------------
        // FINAL: verify COMPLETE FILLED
        // -------------------------------
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        succeed("passed");

        pause();

        // Runs only on the passing path, after succeed.
        pricesController.cancelAll();
        pause();
        pause();
    }
}
