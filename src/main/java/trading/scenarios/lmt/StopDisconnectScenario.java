/*
 * Runs one scripted check of a trailing-stop-or-profitable OCO exit attached to a sell STOP entry
 * that was partly filled and repriced, then carried through a dropped and restored connection. The
 * constructor records the readable step list, and execute performs the matching actions in order:
 * load account, contract and prices, place, fill, replace, attach, verify, move the market,
 * disconnect, fill offline, reconnect and verify. Every helper signals failure with null or false,
 * and execute then returns at once, so succeed runs only if all stages pass. The expected counts
 * derive from fills of 2, 5 and 3 on an order of 20.
 */
package trading.scenarios.lmt;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;

/**
 * (g) STOP, attach to replaced partial filled order, then fill order, 
 * then move market, disconnect, fill order, reconnect
 */
public class StopDisconnectScenario extends TrailingStopExitScenario
{

    /**
     * The step strings are descriptive; execute never reads them, so edits to its literals must be
     * mirrored here by hand.
     */
    public StopDisconnectScenario()
    {
        super("STOP - G - attach to replaced partial filled order, then fill order, then move market, disconnect, fill order, reconnect");
        addStep("Order: Sell 20 @BID - 50 ticks STOP");
        addStep("Fill: +2");
        addStep("Replace: @BID - 60 ticks");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +5");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 13 STOP unplaced");
        addStep("Verify: Buy 5 STOP placed");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -5 ticks");
        addStep("Move market closer: +5 ticks");
        addStep("Disconnect");
        addStep("Fill Order: +3");
        addStep("Reconnect");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 10 STOP unplaced");
        addStep("Verify: Buy 8 STOP placed");
        addStep("Verify: Entry 8 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController _controller, TestLogger _logger)
    {
        // input
        String symbol = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null)
        {
            symbol = contract.getName();
        }

        // Side is fixed to SELL, so the BUY branches of the price ternaries below are never taken
        // here; they mirror the sell formulas.
        CVS.order.Side side = CVS.order.Side.SELL;
        int firstOrder = 20;
        int firstFill = 2;
        int secondFill = 5;
        int thirdFill = 3;
        // Offsets are in ticks and become prices by multiplying with the contract tick size.
        int firstStop = 50;
        int trueStop = 60;
        int trailing = 170;
        int profitable = 150;

        // expect
        int bought1 = 18;
        int filled1 = 0;
        int saved1 = 0;
        int stopped1 = 18;
        int stopped2 = 18;
        int bought2 = 18;
        int stopped3 = 18;
        int partialSave = 5;
        int filled2 = 0;
        int bought3 = 18;
        int remaining3 = 5;
        int saved3 = 13;
        int bought4 = 18;
        int filled4 = 8;
        int saved4 = 0;
        int remaining4 = 18;
        int allStop4 = 8;
        int stopped4 = 10;

        if (loadAccount(_controller, _logger) == null)
        {
            return;
        }

        Contract c = loadContract(symbol, _controller, _logger);
        if (c == null)
        {
            return;
        }

        PricesController pricesController = loadPricesController(side, c, _controller, _logger);
        if (pricesController == null)
        {
            return;
        }
        pricesController.sendPending();

        // Create initial order
        PriceSnapshot prices = pricesController.createSnapshot();
        if (prices == null)
        {
            return;
        }
        // Example: with bid 100.00 and tick 0.01, the sell stop goes at 100.00 - 0.01 * 50 =
        // 99.50.
        CVSOrder order1 = placeOrder(
                            side,
                            firstOrder,
                            c,
                            (side == CVS.order.Side.BUY ? prices.getDisplayAsk() + c.getTickSize() * firstStop : prices.getDisplayBid() - c.getTickSize() * firstStop),
                            OrderType.STOP,
                            _controller,
                            _logger);
        if (order1 == null)
        {
            return;
        }

        // Fill
        CVSOrder order2 = fillOrder(order1, firstFill, _controller, _logger);
        if (order2 == null)
        {
            return;
        }

        // Replace Price
        CVSOrder order3 = replaceOrderPrice(
                            order2,
                            (side == CVS.order.Side.BUY ? prices.getDisplayAsk() + c.getTickSize() * trueStop : prices.getDisplayBid() - c.getTickSize() * trueStop),
                            _controller,
                            _logger);
        if (order3 == null)
        {
            return;
        }

        // Attach Algorithm
        CVS.order.algo.OcoTrailingStopOrProfitableExit algo = createStandardDescriptor(
                order3,
                (side == CVS.order.Side.BUY ? prices.getDisplayBid() - c.getTickSize() * trailing : prices.getDisplayAsk() + c.getTickSize() * trailing),
                (side == CVS.order.Side.BUY ? prices.getDisplayAsk() + c.getTickSize() * profitable : prices.getDisplayBid() - c.getTickSize() * profitable),
                prices.getLast());
        if (algo == null)
        {
            return;
        }
        // The contingency goes onto the already partly filled, repriced order; the object returned
        // is what every later verification inspects.
        OrderContingency controller = attachContingency(algo, order3, _controller, _logger);
        if (controller == null)
        {
            return;
        }

        // Verify initial attach
        if (!verifyEntryAndExit(
                controller,
                bought1,
                filled1,
                saved1,
                stopped1,
                bought2,
                _controller,
                _logger))
        {
            return;
        }

        // Partial Fill Order 1
        CVSOrder order4 = fillOrder(order3, secondFill, _controller, _logger);
        if (order4 == null)
        {
            return;
        }
        pause();

        // Verify partial fill
        if (!verifyEntryAndExit(
                controller,
                stopped3,
                partialSave,
                filled2,
                bought3 + remaining3,
                saved3,
                _controller,
                _logger))
        {
            return;
        }
        pause();

        // Move market to entry order price
        _logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
        // Market excursion: offsets of -60, five of -1, five of +1 and then +60 sum to zero, so
        // prices end where they started before the disconnect.
        pricesController.adjustPrices(0 - trueStop);
        pause();
        pause();
        _logger.indentIn();
        _logger.log("Market moved near entry order level, " + trueStop + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");

        // Move market past, showing that order replaces
        for (int i = 0; i < 5; ++i)
        {
            pricesController.adjustPrices(-1);
            pause();
            pause();
            _logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
        }
        for (int i = 0; i < 5; ++i)
        {
            pricesController.adjustPrices(1);
            pause();
            pause();
            _logger.log("Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
        }

        // Move market back in one step
        pause();
        pause();
        pricesController.adjustPrices(0 + trueStop);
        pause();
        pause();
        _logger.log("Market moved closer " + trueStop + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
        _logger.indentOut();
        _logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

        // Disconnect, then fill entry order
        pause();
        pause();
        if (!disconnect(_controller, _logger))
        {
            return;
        }

        pause();
        pause();
        CVSOrder order5 = fillOrder(order4, thirdFill, _controller, _logger);
        if (order5 == null)
        {
            // Reconnect before leaving so a failed offline fill does not leave the connection
            // down.
            reconnect(_controller, _logger);
            return;
        }

        pause();
        pause();
        if (!reconnect(_controller, _logger))
        {
            return;
        }

        pause();
        pause();
        // Checks the same contingency object from the attach step, which must now reflect the 3
        // filled while offline: values 18, 8, 0, 18 + 8 = 26 and 10.
        if (!verifyEntryAndExit(
                controller,
                bought4,
                filled4,
                saved4,
                remaining4 + allStop4,
                stopped4,
                _controller,
                _logger))
        {
            return;
        }

        // Reached only when every check passed; each early return above skips both succeed and the
        // cancelAll cleanup.
        succeed("passed");

        pricesController.cancelAll();
        pause();
        pause();
    }
}
