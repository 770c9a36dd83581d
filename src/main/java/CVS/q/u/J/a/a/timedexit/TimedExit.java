/*
 * Base class for timed exit scenarios; it builds the exit descriptor and provides a logged
 * countdown wait. createStandardExit turns an attach price into a tick offset from the filled
 * order's price and stamps an activation time a given number of seconds past the server clock.
 * Subclasses pass the result to attachContingency, and use waitSeconds to let that time pass.
 */
package CVS.q.u.J.a.a.timedexit;

import CVS.order.algo.TimedExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import app.trading.contingency.OrderContingencyTest;
import CVS.contract.TimeOffsets;
import CVS.order.OrderType;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import java.util.Calendar;

public class TimedExit extends OrderContingencyTest {

  public TimedExit(String name) {
    super("Timed Exit", name);
  }

  /**
   * Returns the descriptor even if a step throws; the error is only reported, so fields set after
   * the failure stay unset.
   */
  protected TimedExitOrder createStandardExit(
      CVSOrder firstOrderFilled,
      double attachPrice,
      OrderType exitOrderType,
      int activationTime) {
    TimedExitOrder timedExit = new TimedExitOrder();
    CalendarClock calendar = CalendarClock.getServerCalendar();

    try {

      // Offset in ticks from the order price to the attach price; order 51.00, attach 49.00, tick
      // 0.01 gives round(200.0) = 200. Math.round absorbs floating point error in the division.
      timedExit.setOffset(
          (int) Math.round(
              (firstOrderFilled.getPrice() - attachPrice)
              / firstOrderFilled.getContract().getTickSize()));
      timedExit.setOrderType(exitOrderType);

      // activation time is given in seconds from now
      calendar.addToField(Calendar.SECOND, activationTime);
      // The contract's time offset is removed from the shifted server time before it is stored as
      // the activation time.
      timedExit.setDateAndTime(
          TimeOffsets.removeContractOffset(
          calendar.getTimeInMillis(),
          firstOrderFilled.getContract()));

    } catch (Throwable t) {
      ErrorReporter.report(
          t,
          this.getClass(),
          "CONT - create standard descriptor");
    }
    // Runs after the try, even when it failed, and writes back the calendar already shifted by
    // activationTime seconds.
    CalendarClock.setServerCalendar(calendar);
    return timedExit;
  }

  protected void waitSeconds(
      int waitSeconds,
      ContingencyController controller,
      TestLogger logger) {

    logger.log("Waiting: " + waitSeconds + " seconds");
    logger.indentIn();
    // Logs a countdown and sleeps one second per step; zero or negative does no waiting.
    for (int i = waitSeconds; i > 0; --i) {

      logger.log("Remaining: " + i + " seconds");
      try {
        Thread.sleep(1000);
      } catch (Throwable t) {
        // A failed sleep is reported and the loop goes on, so the total wait may be shorter.
        ErrorReporter.report(t, getClass(), "CONT - wait to activate");
      }

    }
    logger.indentOut();
    logger.log("Waiting: done");

  }

}
