package CVS.schedule;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * A class to keep a reference to the upcoming market open and close times
 * for a market session at a given time give in the server time basis.
 * <p>
 * After the object has been created it schedules a task that wakes up
 * at the next possible change of the trading state and recomputes
 * the times.
 */
public class SessionTracker extends LifecycleObject {

    // internal data
    private SessionSchedule session;
    /**
     * offset = server offset - acquiredAt. With 1000 and 400 the offset is 600, and a clock of
     * 5000 gives elapsed 4400.
     */
    private long offset;
    private long baseTime;
    private long acquiredAt;
    // field explaining when the session days open
    private long openTime;
    // field explaining when the session days ends
    private long closeTime;
    // the current or next suspension period
    private long tradingStart;
    private long tradingEnd;
    // registered listeners
    private ObjectList listeners;
    private TradingState state;

    /**
     * Creates a new session times object.
     */
    protected SessionTracker(SessionSchedule session, long acquiredAt) {

        this.session = session;
        this.acquiredAt = acquiredAt;
        baseTime = CalendarClock.getServerOffset();
        offset = baseTime - acquiredAt;
        listeners = new ObjectList(0);
        
        // This computes the first times and schedules the first wakeup. No listeners exist yet, so
        // nothing is notified.
        updateTimes();
    }

    /**
     * Releases the object. An object that has been released may not be
     * used any longer.
     */
    @Override
	protected synchronized void release() {
        // Repeated calls are ignored. After release, a pending update task finds the tracker
        // released and does nothing.
        if(isReleased2()) {
            return;
        }
        listeners.release();
        session = null;
        super.release();
    }

    /**
     * Returns the SessionSchedule object that this tracker is using to
     * track the sessions.
     */
    public SessionSchedule getSession() {
        return session;
    }

    /**
     * Returns the timestamp this tracker was acquired for.
     */
    public long getAcquiredAt() {
        return acquiredAt;
    }
    
    /**
     * Returns the current time shifted to the time basis of the tracker.
     */
    public long getElapsed() {
        return System.currentTimeMillis() - offset;
    }

    /**
     * Updates the cached timestamps for the holder. After this update it
     * schedules a new timer call for the next time that there is a 
     * possible change in the day format.
     */
    final synchronized void updateTimes() {
        if(isReleased2()) {
            return;
        }
        // The old values are kept so that listeners hear only of actual changes.
        long oldOpen = openTime;
        long oldClose = closeTime;
        long oldTradingStart = tradingStart;
        long oldTradingEnd = tradingEnd;
        TradingState oldState = state;
        try {
            long now = getElapsed();
            CalendarTime ct = new CalendarTime(now);
            openTime = session.nextSessionTime(ct, SessionEvent.OPEN);
            closeTime = session.nextSessionTime(ct, SessionEvent.CLOSE);
            state = session.stateOf(ct);

			// While trading, the first break that has not started is taken. If all have passed,
			// the last break's times remain. With no breaks, both are 0.
			if (state == TradingState.TRADING) {
				SessionHours sd = session.scheduleFor(ct);
				long trstart = 0, trend = 0;
				for (int index = 0; index < sd.breakCount(); index++) {
					SuspensionPeriod sp = sd.getBreak(index);
					trstart = session.nextSessionTime(ct, sd, sp.getSuspend());
					trend = session.nextSessionTime(ct, sd, sp.getResume());

					if (trstart >= now) {
						break;
					}
				}
				tradingStart = trstart;
				tradingEnd = trend;
			}
            // find the suspension period that is in effect now
            else if (state == TradingState.SUSPENDED) {
            	// While suspended, the breaks are searched backwards for the one containing now.
            	// Without a match, the loop ends on break 0's times.
            	long trstart = 0, trend = 0;
                SessionHours sd = session.scheduleFor(ct);
                for (int index = sd.breakCount() - 1; index >= 0; index--) {
					SuspensionPeriod sp = sd.getBreak(index);
					trstart = session.nextSessionTime(ct, sd, sp.getSuspend());
					trend = session.nextSessionTime(ct, sd, sp.getResume());

					if (trstart <= now && trend >= now) {
						tradingStart = trstart;
						tradingEnd = trend;
						break;
					}
				}
                // These reassign the values from the loop, which are the matched break's times or
                // break 0's.
                tradingStart = trstart;
                tradingEnd = trend;
            }
            // find the next wake up time, defaulting to now
            long wakeupTime = now;
            // If no later event is found, the next update is scheduled for the current moment.
            if (state != TradingState.SETTLED) {
                if (state == TradingState.SUSPENDED) {
                	long resume = 0;
                    SessionHours sd = session.scheduleBefore(ct);
                    // When suspended, the next update is at the resume of the break containing
                    // now.
                    for (int index = 0; index < sd.breakCount(); index++) {
						SuspensionPeriod sp = sd.getBreak(index);
						long suspend = session.nextSessionTime(ct, sd, sp.getSuspend());
						resume = session.nextSessionTime(ct, sd, sp.getResume());

						if (suspend <= now && resume >= now) {
							break;
						}
					}
                    if (resume > now) {
                        // day suspended now, wake up at resume of the same suspension period
                        wakeupTime = resume;
                    }
                }
                else {
                    // check for a wake up at the next suspension period of the current day
                	long suspend = 0;
                    SessionHours sd = session.scheduleBefore(ct);
                    for (int index = 0; index < sd.breakCount(); index++) {
						SuspensionPeriod sp = sd.getBreak(index);
						suspend = session.nextSessionTime(ct, sd, sp.getSuspend());
						// The first break still ahead today also replaces the published trading
						// window.
						if (suspend > now) {
							tradingStart = suspend;
							tradingEnd = session.nextSessionTime(ct, sd, sp.getResume());
							break;
						}
					}
                    if (suspend > now) {
                        wakeupTime = suspend;
                    } else {
                        // check for a wakeup during trading
						long closeTime = session.nextSessionTime(ct, 
								SessionEvent.CLOSE);
                        if (closeTime > now) {
                            // wake up at the end of tradingdate
                            wakeupTime = closeTime;
                        }
                    }
                }
            }
            // a wake up during day before trading starts
            else {
                // scheduled wake up at the beginning of trading hours
				long trstart = session.nextSessionTime(ct, 
						SessionEvent.OPEN);
                if (trstart > now) {
                    wakeupTime = trstart;
                }
            }
            // schedule the next update
            UpdateTask task = new UpdateTask(this);
            TimerRegistry timer = TimerRegistry.getInstance();
            // Adding the offset converts the elapsed-basis wakeup back to the clock basis the
            // timer uses.
            timer.getDefaultGroup().attachOnce(task, wakeupTime + offset);

        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "THM - update the timestamps and schedule the next update");
        }
        // Notifications run outside the try, state first and then times.
        if(oldState != state) {
            notifyState(state);
        }   
        if (oldOpen != openTime || oldClose != closeTime
				|| oldTradingStart != tradingStart
				|| oldTradingEnd != tradingEnd) {
            notifyTimes(openTime, tradingStart, tradingEnd, closeTime);
        }      
    }
    
    /**
     * Adds a new listener.
     */
    public void addListener(TrackerListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Removes the identical listener.
     */
    public void removeListener(TrackerListener listener) {
        listeners.removeIdentity(listener);
    }
    
    /**
     * Notifies all listeners about a new time cache.
     */
    private void notifyTimes(long open, long tradingStart, long tradingEnd, long close) {
        for(int i = 0; i < listeners.size(); i++) {
            TrackerListener l = (TrackerListener) listeners.get(i);
            // Empty listener slots are skipped.
            if(l != null) {
                l.onTimesChanged(open, tradingStart, tradingEnd, close);
            }
        }
    }
    
    /**
     * Notifies all listeners about a state change.
     */
    private void notifyState(TradingState state) {
        for(int i = 0; i < listeners.size(); i++) {
            TrackerListener l = (TrackerListener) listeners.get(i);
            if(l != null) {
                l.onStateChanged(state);
            }
        }
    }
}
