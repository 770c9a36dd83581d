/*
 * Base for scenarios that attach a timed bracket exit to an entry order. createStandardDescriptor
 * turns absolute stop-loss and profit prices into tick offsets from the entry price, and sets a
 * market timed exit a given number of seconds past the server clock. It then copies the account,
 * contract, opposite side and remaining quantity onto the bracket and onto each of its three legs.
 * waitSeconds blocks the calling thread for one second per count and logs a countdown; subclasses
 * call it between placing orders and checking them.
 */
package app.lmt.scenarios;

import java.util.Calendar;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import app.trading.contingency.OrderContingencyTest;
import CVS.contingency.OrderParameter;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.order.algo.ProfitableExit;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.order.algo.TimedExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.r.order.Security;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

public class BracketExitScenario extends OrderContingencyTest {
    /////////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////////
    public BracketExitScenario(String name) {
        // Each subclass supplies its own test name, and the superclass always receives the fixed
        // label "Timed Bracket Exit" alongside it.
        super("Timed Bracket Exit", name);
    }

    /////////////////////////////////////////////
    //               Descriptors
    /////////////////////////////////////////////
    protected OcoTimedBracketExit createStandardDescriptor(
            CVSOrder entry,
            double sl,
            double pf,
            int time
    ) {
        OcoTimedBracketExit exit = new OcoTimedBracketExit();
        try {
            // Get account and contract
            Security account = entry.getAccount();
            Contract contract = entry.getContract();
            // The exit trades against the entry: a BUY entry gets SELL legs, and any other side
            // gets BUY legs.
            Side exitSide = (entry.getBuySell() == Side.BUY) ? Side.SELL : Side.BUY;
            // Every leg and the bracket itself use the quantity still open on the entry when this
            // runs, not the original order size.
            int quantity = entry.getRemainingQty();
            // Stop loss exit
            StopLossExitDescriptor stopLoss = exit.getStopLoss();
            // The offset is the signed tick distance of stop price minus entry price, rounded to
            // the nearest tick. With entry 100.50, stop 100.69 and tick 0.01 it is 19; a stop
            // below the entry price gives a negative offset.
            int slOffset = (int)(Math.round((sl - entry.getPrice()) / contract.getTickSize()));
            stopLoss.setField(OrderParameter.OFFSET, slOffset);
            stopLoss.setOrderType(OrderType.STOP);
            // Profitable exit
            ProfitableExit profitable = exit.getProfitable();
            // The difference runs the other way here, entry price minus profit price. With entry
            // 100.50, profit 99.49 and tick 0.01 it gives 101.
            int pfOffset = (int)(Math.round((entry.getPrice() - pf) / contract.getTickSize()));
            profitable.setField(OrderParameter.OFFSET, pfOffset);
            // Timed exit
            TimedExitOrder timedExit = exit.getTimed();
            timedExit.setOrderType(OrderType.MKT);
            // The timed leg fires at the server clock plus time seconds, and the contract time
            // offset is removed before the millisecond value is stored.
            CalendarClock clock = CalendarClock.getServerCalendar();
            clock.addToField(Calendar.SECOND, time);
            timedExit.setDateAndTime(TimeOffsets.removeContractOffset(clock.getTimeInMillis(), entry.getContract()));
            CalendarClock.setServerCalendar(clock);
            // Qty, Side, Account, Contract
            exit.setField(OrderParameter.ACCOUNT, account);
            exit.setField(OrderParameter.CONTRACT, contract);
            exit.setField(OrderParameter.BUY_SELL, exitSide);
            exit.setField(OrderParameter.QUANTITY, quantity);
            // Stop loss exit
            exit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, account);
            exit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
            exit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, exitSide);
            exit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, quantity);
            // Profitable exit
            exit.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
            exit.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
            exit.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, exitSide);
            exit.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, quantity);
            // Timed exit
            exit.setField(CVS.contingency.OrderType.TIMED_EXIT, OrderParameter.ACCOUNT, account);
            exit.setField(CVS.contingency.OrderType.TIMED_EXIT, OrderParameter.CONTRACT, contract);
            exit.setField(CVS.contingency.OrderType.TIMED_EXIT, OrderParameter.BUY_SELL, exitSide);
            exit.setField(CVS.contingency.OrderType.TIMED_EXIT, OrderParameter.QUANTITY, quantity);
        } catch (Throwable t) {
            // Any failure, including an Error, is reported and swallowed here, which leaves the
            // fields after the failing step unset.
            ErrorReporter.report(t, getClass(), "CONT - create standard descriptor");
        }
        // The descriptor is returned even after a failure, so the result is never null but may be
        // only partly configured.
        return exit;
    }

    /////////////////////////////////////////////
    //                  Core
    /////////////////////////////////////////////
    protected void waitSeconds(int seconds, ContingencyController controller, TestLogger log){
        log.log("Waiting: " + seconds + " seconds");
        log.indentIn();
        // Counts down from seconds to 1; a zero or negative count skips the loop, and only the
        // start and done lines are logged.
        for (int i = seconds; i > 0; i--){
            log.log("Remaining: " + i + " seconds");

            try {
                // Each step sleeps a fixed 1000 ms, so the whole wait lasts at least seconds
                // seconds plus the time spent logging.
                Thread.sleep(1000);
            } catch (Throwable t){
                // An interrupted or failed sleep is reported and the countdown goes on, so that
                // second may end early.
                ErrorReporter.report(t, getClass(), "CONT - wait to activate");
            }
        }
        // Pairs with the indentIn above so that the countdown lines sit one level deeper in the
        // log.
        log.indentOut();
        log.log("Waiting: done");
    }
}
