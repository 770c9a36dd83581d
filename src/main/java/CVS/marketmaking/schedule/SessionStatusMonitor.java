/*
 * Tracks, by polling on a timer, whether the trading session for a strategy's bid-quote instrument
 * is opened, resumed, suspended or closed. On every tick refreshStatus evaluates the session at
 * the contract's elapsed timestamp and again one second later. A change in the first value reaches
 * the OrderList through onOpened, onResumed, onSuspended or onClosed. A change in the second
 * reaches it through onOpening, onResuming, onSuspending or onClosing as advance notice. release
 * cancels the timer task and drops the strategy and listener, after which refreshes and dispatches
 * do nothing.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.schedule.CalendarTime;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingState;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * Monitors the trading session status of a strategy's instrument
 */
/*unit*/ class SessionStatusMonitor extends LifecycleObject {
    private StrategyParams strategy;
    private OrderList listener;
    private SessionSchedule sessionService;
    private SessionState currentStatus;
    /**
     * Status one second after the descriptor's timestamp; a change in it triggers the
     * advance-notice callbacks.
     */
    private SessionState delayedStatus;
    private SessionUpdateTask updateTask;


    public SessionStatusMonitor(StrategyParams strategy, OrderList listener) {
        this.strategy = strategy;
        this.listener = listener;

        Contract descriptor = strategy.getBidQuote();
        // cache instrument's session service
        ExchangesData marketData = ExchangesData.getInstance();
        // The session schedule is looked up once here; it may be null, and then every computed
        // status is OPENED.
        sessionService = marketData.getIconFor(descriptor.getInstrument());
        // determine initial status
        currentStatus = computeStatus(descriptor.getElapsed());
        delayedStatus = computeStatus(descriptor.getElapsed() + 1000L);

        // start monitoring
        updateTask = new SessionUpdateTask(this);
        // Ticks come from the MM timer group, with both timing arguments set to 100 ms.
        TimerRegistry.getInstance().getGroup("MM").attachRepeating(updateTask, 100L, 100L);
    }

    @Override
    public void release() {
        // Repeated release calls return here, so the task is cancelled only once.
        if (isReleased2())
            return;

        // --- clean state
        updateTask.cancelSafely();
        strategy = null;
        listener = null;

        // --- finalize
        super.release();
    }


    public StrategyParams getStrategy() {
        return strategy;
    }

    public SessionState getStatus() {
        return currentStatus;
    }

    /**
     * Maps the schedule's trading state at a moment to a status: SETTLED gives CLOSED, SUSPENDED
     * gives SUSPENDED, and any other state gives OPENED. OPENED is raised to RESUMED when a break
     * ended after the latest opening and no later than the moment. Example: with an opening at
     * 09:00, a break resuming at 13:00 and a moment of 14:00, the result is RESUMED; at 12:00 the
     * latest resume lies before the opening, so the result is OPENED. On an error the status
     * reached so far is returned.
     */
    private SessionState computeStatus(long atMoment) {
        SessionState status = SessionState.OPENED;

        SessionSchedule schedule = sessionService;
        if (schedule != null) {
            try {
                TradingState tradingStatus = schedule.stateAt(atMoment);
                if (tradingStatus == TradingState.SETTLED) {
                    status = SessionState.CLOSED;
                }
                else if (tradingStatus == TradingState.SUSPENDED) {
                    status = SessionState.SUSPENDED;
                }
                else {
                    // opened or resumed
                    status = SessionState.OPENED;
                    
                    CalendarTime time = new CalendarTime(atMoment);
                    // determine the time of opening event for current date
                    long openingTime = schedule.previousSessionTime(time, SessionEvent.OPEN);
                    SessionHours schedulePeriod = schedule.scheduleBefore(time);
                    for (int i = 0; i < schedulePeriod.breakCount(); i++) {
                        // resumed, if this break ended after the opening and not later than the moment
                        long resumingTime = schedule.previousSessionTime(time, schedulePeriod, schedulePeriod.getBreak(i).getResume());
                        if (resumingTime > openingTime && resumingTime <= atMoment) {
                            status = SessionState.RESUMED;
                            break;
                        }
                    }
                }
            }
            catch (Throwable throwable) {
                ErrorReporter.report(throwable, getClass(),
                        "MM - session monitor - determine status");
            }
        }
        return status;
    }

    final void refreshStatus() {
        // The field is read once into a local so a concurrent release cannot null it between the
        // check and its use.
        StrategyParams strategy = this.strategy;
        if (strategy == null)
            return; // released

        try {
            // timestamp of the contract descriptor, in milliseconds
            long atMoment = strategy.getBidQuote().getElapsed();

            SessionState status = computeStatus(atMoment);
            SessionState delayed = computeStatus(atMoment + 1000L);   // 1 second

            // Within one tick, the current-status callback fires before any advance notice.
            if (currentStatus != status) {
                currentStatus = status;
                dispatchStatusChange(status);
            }
            if (delayedStatus != delayed) {
                delayedStatus = delayed;
                dispatchStatusUpdate(delayed);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM - session monitor - update status");
        }
    }

    private void dispatchStatusChange(SessionState status) {
        OrderList listener = this.listener;
        if (listener != null) {
            switch (status) {
                case SUSPENDED :
                    listener.onSuspended();
                    break;
                case RESUMED :
                    listener.onResumed();
                    break;
                case OPENED :
                    listener.onOpened();
                    break;
                case CLOSED :
                    listener.onClosed();
                    break;
            }
        }
    }

    private void dispatchStatusUpdate(SessionState status) {
        OrderList listener = this.listener;
        if (listener != null) {
            switch (status) {
                case SUSPENDED :
                    listener.onSuspending();
                    break;
                case RESUMED :
                    listener.onResuming();
                    break;
                case OPENED :
                    listener.onOpening();
                    break;
                case CLOSED :
                    listener.onClosing();
                    break;
            }
        }
    }
}
