/*
 * Runs one scripted scenario against a live contingency. It resolves an account, a contract and a
 * prices controller, then creates a best-ask sell contingency for 5 lots one tick under the ask
 * and checks the first order's manual flag, price and quantities. It then drops the ask three
 * ticks, fetches the order again and repeats the checks. On that second pass it expects a manual
 * order when ContingencyManager reports enabled and an automated one otherwise. Any null lookup or
 * failed check returns early, so succeed is reached only when every step passes.
 */
package CVS.contingency.tests;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency2.ContingencyManager;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestAskOrder;
import CVS.orderentry2.AccountDescription;

/**
 * Only the scenario title, its step text and the execute body live here; the loaders, verifiers
 * and order helpers are inherited from BestAskTestBase.
 */
public class ManualOrderVerificationTest extends BestAskTestBase {

    /**
     * The title and appendLog calls only record descriptive step text; no market or order action
     * happens until execute runs.
     */
    public ManualOrderVerificationTest() {
        super("M - Manual/Automatic orders verification");

        appendLog("Create: Sell 5 @ASK - 1 tick");
        appendLog("Verify if the order is manual: isManual = true");
        appendLog("Move ask: -2 ticks");
        appendLog("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
        appendLog("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");

        appendLog("Verify: Sell 5 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");


    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Fallback symbol, used only when OrderSlotRegistry has no primary contract; a non-null
        // primary replaces it with its own name.
        String symbol = "LBR1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) symbol = primaryContract.getName();

        Side side = Side.SELL;

        int initialQty = 5;

        // Thirty ticks on each side of the ask gives the descriptor's price band ample room, since
        // the test moves the ask only three ticks in total.
        int lowTicks = 30;
        int highTicks = 30;

        int tickOffset = 1;      // ASK - 1 tick
        int moveTicks = 2;   // move again

        // First order verification
        int entryQty = 5;
        int exitQty = 5;
        int zeroFilled = 0;

        // Each loader's null result ends the run at once, so every later step can rely on account,
        // contract and prices controller being non-null.
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;
        Contract contract = loadContract(symbol, controller, logger);
        if (contract == null) return;
        PricesController pricesController = loadPricesController(side, contract, controller, logger);
        if (pricesController == null) return;

        // Initial best ASK
        pricesController.sendPending();
        // A null snapshot stops the test before any contingency exists, so nothing has to be
        // cancelled.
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

        if (!verifyManual(firstOrder, logger)) return;

        double firstPrice = firstOrder.getPrice();
        logger.log("Order placed at: " + firstPrice);

        // The first expectation is measured from currentAsk read before creation; compareValues
        // returning 0 counts as a match, so prices are compared through the contract rather than
        // with raw double equality.
        double expectedFirstAsk = PriceTicks.subtractTicks(contract, currentAsk, tickOffset);

        if (contract.compareValues(firstPrice, expectedFirstAsk) != 0) {
            logger.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at ASK - 1 tick: TRUE");

        if (!verifyEntryAndExitPlaced(contingency, entryQty, zeroFilled, exitQty, zeroFilled, controller, logger)) {
            return;
        }

        logger.log("Market: ask = " + pricesController.createSnapshot().getAsk() + " start moving:");
        logger.indentIn();

        // -------------------------------
        // Move ask -3 ticks
        // -------------------------------
        int firstMove = tickOffset + moveTicks;
        // firstMove is 1 + 2 = 3, and negating it lowers the ask by three ticks; the paired pauses
        // separate the move from the reads that follow.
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
        // Re-read after the market settles, so the second expectation is one tick under this new
        // ask, not under currentAsk.
        double ask = pricesController.createSnapshot().getAsk();

        // Wait for replaced order
        CVSOrder secondOrder = waitForFirstOrder(contingency, controller, logger);
        if (secondOrder == null) return;

        boolean isOk;

        // Enabled selects the manual check and disabled the automated one; a false from either
        // ends the run before the price check.
        if (ContingencyManager.getInstance().isEnabled()) isOk = verifyManual(secondOrder, logger);
        else isOk = verifyAutomated(secondOrder, logger);

        if (!isOk) return;

        double secondPrice = secondOrder.getPrice();
        logger.log("Order placed at: " + secondPrice);

        double expectedSecondAsk = PriceTicks.subtractTicks(contract, ask, tickOffset);
        if (contract.compareValues(secondPrice, expectedSecondAsk) != 0) {
            logger.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at ASK - 1 tick: TRUE");

        if (!verifyEntryAndExitPlaced(contingency, entryQty, zeroFilled, exitQty, zeroFilled, controller, logger))
            return;

        succeed("passed");

        pause();

        // Reached only on the passing path, after succeed, to cancel whatever the prices
        // controller is still holding.
        pricesController.cancelAll();
        pause();
        pause();
    }
}
