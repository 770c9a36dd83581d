/*
 * Tracks whether the current time lies inside a contract's trading session and tells a
 * SessionListener when that changes. The constructor builds the session window, records whether
 * the current time is inside it, and attaches a repeating SessionTimerTask that calls
 * checkSession. Times come from the exchange's schedule and local clock when both are known;
 * otherwise they come from a fixed daily window computed on the server calendar. release() cancels
 * the timer and drops the listener.
 */
package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Calendar;

public class SessionMonitor extends LifecycleObject {

    //
    //
    // --- FIELDS ---
    //
    //

    private SessionListener listener;
    private Contract contract;
    private SessionData session;
    /**
     * Last in-session state seen; checkSession compares it with the current state to detect edges.
     */
    private boolean inSession;
    private SessionTimerTask timerTask;

    //
    //
    // --- INIT ---
    //
    //

    public SessionMonitor(Contract contractDetails, SessionListener listener) {
        this.contract = contractDetails;
        this.listener = listener;
        // initialize...
        initialize();
        // start the timer...
        timerTask = new SessionTimerTask(this);
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(timerTask, 1000, 1000);
    }

    //
    //
    // --- RELEASE ---
    //
    //

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        if (timerTask != null) {
            timerTask.cancelSafely();
            timerTask = null;
        }
        // contract and session are kept; only the timer and the listener are dropped.
        listener = null;
        super.release();
    }

    //
    //
    // --- PUBLIC INTERFACE ---
    //
    //

    private void initialize() {
        // If createSessionData returns null, isInSession throws, the error is reported here, and
        // inSession stays false.
        try {
            session = createSessionData();
            inSession = isInSession();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - initialize the session monitor");
        }
    }

    protected SessionData createSessionData() {
        SessionData result = null;
        try {
            Security security = contract.getInstrument();
            ExchangesData exchangesData = ExchangesData.getInstance();
            Exchange exchange = exchangesData.findExchange(security.getShortCode());
            SessionSchedule sched = exchangesData.getIconFor(security);
            if (sched != null && exchange != null) {
                // get data from exchange...
                final long now = exchange.getLocalTime();
                // Open and close are each the schedule's previous event of that kind relative to
                // now; the day of month is read from the close time.
                final long openTime1 = sched.previousSessionTime(now, SessionEvent.OPEN);
                final long closeTime1 = sched.previousSessionTime(now, SessionEvent.CLOSE);
                // extract the day of month...
                final CalendarClock calendarClock = CalendarClock.getServerCalendar();
                calendarClock.setTimeInMillis(closeTime1);
                int dayOfMonth = calendarClock.getField(Calendar.DATE);
                CalendarClock.setServerCalendar(calendarClock);
                DateTime openTime = new DateTime(openTime1);
                DateTime closeTime = new DateTime(closeTime1);
                result = new SessionData(openTime, closeTime, dayOfMonth);
            } else {
                // mock data...
                final CalendarClock clock = CalendarClock.getServerCalendar();
                // Without an exchange schedule, a fixed window is used: close at 15:00 today and
                // open at 15:45 the day before. Once now is past 15:45, the window moves forward
                // to open at 15:45 today and close at 15:00 tomorrow. Example: at 10:00 the window
                // is yesterday 15:45 to today 15:00; at 16:00 it is today 15:45 to tomorrow 15:00.
                final long now = clock.getTimeInMillis();

                // compute close time @ 15:00...
                clock.setField(Calendar.HOUR_OF_DAY, 15);
                clock.setField(Calendar.MINUTE, 00);
                clock.setField(Calendar.SECOND, 00);
                clock.setField(Calendar.MILLISECOND, 00);
                long closeTime = clock.getTimeInMillis();
                // dom is read before any shift, so it stays today's date even when the close moves
                // to tomorrow.
                final int dom = clock.getField(Calendar.DATE);

                // compute open time as day-1 NEAR 15:45 -> if present time is least 15:45...
                clock.setField(Calendar.MINUTE, 45);
                final long leastClockTime = clock.getTimeInMillis();
                // subtract 1 day...
                clock.addToField(Calendar.DATE, -1);
                long openTime = clock.getTimeInMillis();
                // Between 15:00 and 15:45 now is past the close but not past the cutoff, so the
                // window stays yesterday 15:45 to today 15:00 and isInSession is false.
                if (now > leastClockTime) {
                    // time is associated with last minute...
                    openTime = leastClockTime;
                    // reposition to next day...
                    clock.setTimeInMillis(closeTime);
                    clock.addToField(Calendar.DATE, 1);
                    closeTime = clock.getTimeInMillis();
                }
                // reset the calendar...
                CalendarClock.setServerCalendar(clock);
                DateTime openTime1 = new DateTime(openTime);
                DateTime closeTime1 = new DateTime(closeTime);
                result = new SessionData(openTime1, closeTime1, dom);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - create the session data");
        }
        return result;
    }

    public SessionData getSession() {
        return session;
    }

    public boolean isInSession() {
        final long now = getExchangeTime();
        // Strict bounds: the exact open or close instant counts as out of session. Throws if
        // session is null.
        return now > session.getOpenTime().getMillis() && now < session.getCloseTime().getMillis();
    }

    public long getExchangeTime() {
        // Falls back to the system clock when the exchange or its schedule is unknown or the
        // lookup throws.
        long time = System.currentTimeMillis();
        try {
            Security security = contract.getInstrument();
            ExchangesData exchangesData = ExchangesData.getInstance();
            Exchange exchange = exchangesData.findExchange(security.getShortCode());
            SessionSchedule sched = exchangesData.getIconFor(security);
            if (sched != null && exchange != null) {
                time = exchange.getLocalTime();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - get the exchange time");
        }
        return time;
    }

    //
    //
    // --- session ---
    //
    //

    /**
     * Called by the timer task; see if there was a session change.
     */
    final void checkSession() {
        try {
            // Handles the transitions: in to out notifies closed, out to in notifies opened, and
            // out to out rebuilds the session data; staying inside changes nothing.
            boolean old = inSession;
            boolean new2 = isInSession();
            if (old && new2 == false) {
                // new session just closed
                inSession = new2;
                notifyClosed();
            } else if (old == false && new2) {
                // new session just opened
                inSession = new2;
                notifyOpened();
            } else if (old == false && new2 == false) {
                // still out of session; see if a session has just started; we do this based on the day of month...
                SessionData oldData = session;
                SessionData newData = createSessionData();
                // A different day of month marks a new session window, which replaces the old one.
                // Opened is notified only if now already lies inside it; otherwise a later tick
                // reports the out to in edge.
                if (oldData.getDayOfMonth() != newData.getDayOfMonth()) {
                    session = newData;
                    inSession = isInSession();
                    // notify open...
                    if (inSession) {
                        notifyOpened();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - verify the session status");
        }
    }

    private void notifyOpened() {
        SessionListener listener2 = listener;
        if (listener2 == null) {
            return;
        } else {
            // Passes the current session, which checkSession may just have replaced.
            listener2.onSessionOpened(session);
        }
    }

    private void notifyClosed() {
        SessionListener listener2 = listener;
        if (listener2 == null) {
            return;
        } else {
            listener2.onSessionClosed(session);
        }
    }

    //
    //
    // --- print ---
    //
    //

    @Override
    public String toString() {
        return "EBSessionMonitor{" +
                "session=" + session +
                '}';
    }

}
