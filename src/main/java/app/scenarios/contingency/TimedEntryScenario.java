/*
 * Shared base for timed-entry scenarios: it names the test group, builds a TimedEntryOrder timed a
 * given number of seconds past the server clock, and provides a logged second-by-second wait.
 */
package app.scenarios.contingency;

import CVS.order.algo.TimedEntryOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import app.trading.contingency.SimpleContingencyTest;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

/**
 * Base for timed entry contingency scenarios.
 */
public class TimedEntryScenario extends SimpleContingencyTest {

    public TimedEntryScenario(String description) {
        super("Timed Entry", description);
    }

    /**
     * @param type order type of the timed order
     * @param exitSecondsFromNow seconds added to the server time to get the order's date and time
     */
    protected TimedEntryOrder createDescriptor(AccountDescription account, Side side, int qty,
            Contract contract, double price, OrderType type, int exitSecondsFromNow) {
        TimedEntryOrder ord = new TimedEntryOrder();
        CalendarClock calendar = CalendarClock.getServerCalendar();
        try {
            ord.setAccount(account.getDescriptor());
            ord.setBuySell(side);
            ord.setQuantity(qty);
            ord.setContract(contract);
            ord.setPrice(price);
            ord.setOrderType(type);
            // Moves the server calendar forward, so 10 gives a time 10 seconds ahead. The contract
            // offset is removed before the time is stored.
            calendar.addToField(java.util.Calendar.SECOND, exitSecondsFromNow);
            ord.setDateAndTime(TimeOffsets.removeContractOffset(calendar.getTimeInMillis(), contract));
        } catch (Throwable t) {
            // The error is only reported. The partly set order is still returned.
            ErrorReporter.report(t, getClass(), "CONT - create descriptor");
        }
        // Runs whether or not the try block finished, storing the calendar back after the seconds
        // were added.
        CalendarClock.setServerCalendar(calendar);
        return ord;
    }

    protected void waitSeconds(int seconds, ContingencyController controller, TestLogger logger) {
        logger.log("Waiting: " + seconds + " seconds");
        logger.indentIn();
        // Counts down one second per pass. Zero or negative skips the loop, and an interrupted
        // sleep is reported and the countdown goes on, so that second ends early.
        for (int ii = seconds; ii > 0; ii--) {
            logger.log("Remaining: " + ii + " seconds");
            try {
                Thread.sleep(1000);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "CONT - wait to activate");
            }
        }
        logger.indentOut();
        logger.log("Waiting: done");
    }
}
