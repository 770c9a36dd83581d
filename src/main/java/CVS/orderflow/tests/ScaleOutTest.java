package CVS.orderflow.tests;

import CVS.order.algo.ExplicitSplitQuantity;
import CVS.order.algo.FixedSplitQuantity;
import CVS.dom.connection.CVSOrder;
import app.trading.contingency.OrderContingencyTest;
import CVS.contract.Contract;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.util.ErrorReporter;

/**
 * Base class for scale-out contingency tests.
 */
public class ScaleOutTest extends OrderContingencyTest {

    public ScaleOutTest(String argTestName) {
        super("Scale-out", argTestName);
    }

    /**
     * Builds one level per entry of argListOfQuantities, so argPrices needs at least as many
     * entries. A failure is reported, not thrown, and the partly set descriptor is still returned,
     * so the result is never null.
     */
    protected ExplicitSplitQuantity createScaleInByLevel(CVSOrder argOrder, Contract argContract, int argTotalQuantity, int[] argListOfQuantities, double[] argPrices) {

        ExplicitSplitQuantity result = new ExplicitSplitQuantity();

        try {
            // apply contract
            result.setContract(argContract);

            // apply total quantity
            result.setTotalQuantity(argTotalQuantity);

            for (int i = 0; i < argListOfQuantities.length; i++) {

                // apply quantity of level
                result.setLevelQuantity(i, argListOfQuantities[i]);

                // calculate ticks between order price and level price
                double price = argOrder.getPrice() - argPrices[i];
                // Order price minus level price, in ticks of the order's contract and rounded. A
                // sell at ask+50 ticks with a level at ask-50 ticks gives 100.
                result.setLevelOffset(i, (int) Math.round((price) / argOrder.getContract().getTickSize()));
            }

        } catch (Throwable e) {

            ErrorReporter.report(e, getClass(), "CONT - create Scale-in by Level descriptor");
        }

        return result;
    }

    /**
     * Also never returns null, since errors are only reported. The offset is the rounded tick
     * distance from the order price to argPrice.
     */
    protected FixedSplitQuantity createScaleInByIncrement(CVSOrder argOrder, Contract argContract, int argTotalQuantity, int argIncrementQty, int argTicks, double argPrice) {

        FixedSplitQuantity result = new FixedSplitQuantity();

        try {
            // apply contract
            result.setContract(argContract);

            // apply total quantity
            result.setTotalQuantity(argTotalQuantity);

            // calculate number of ticks between order price and given price
            result.setStartOffset((int) Math.round((argOrder.getPrice() - argPrice) / argOrder.getContract().getTickSize()));

            result.setOffsetStep(argTicks);
            result.setLotSize(argIncrementQty);

        } catch (Throwable e) {

            ErrorReporter.report(e, getClass(), "CONT - create Scale-in by increment descriptor");
        }

        return result;
    }

    /**
     * Adds a line to the script of steps that the test shows.
     */
    protected void supposeToDo(String step) {
        addStep(step);
    }

    /**
     * Gives the order book time to take the last change.
     */
    protected void awaitUpdate() {
        pause();
    }

    protected void recordResult(String reason) {
        succeed(reason);
    }

    protected boolean disconnectAccount(ContingencyController controller, TestLogger logger) {
        return disconnect(controller, logger);
    }

    protected boolean reconnectAll(ContingencyController controller, TestLogger logger) {
        return reconnect(controller, logger);
    }

    /**
     * Checks the entry total and filled quantities, and the exit placed and filled quantities.
     */
    protected boolean checkOnAndOffState(OrderContingency contingency, int entryTotal, int entryFilled,
                                         int exitPlaced, int exitFilled,
                                         ContingencyController controller, TestLogger logger) {
        return verifyEntryAndExitPlaced(contingency, entryTotal, entryFilled, exitPlaced, exitFilled, controller, logger);
    }
}
