package CVS.algo;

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
 * Polls the contract's trading schedule on a repeating timer and tells the listener only when the
 * status changes.
 */
class SessionMonitor
	extends LifecycleObject {
	/* Trading contract.
	*/
	private Contract	contract;

	/* Session listener.
	*/
	private SessionListener	listener;

	/**
	 * Trading calendar for the monitored session.
	 */
	private SessionSchedule	calendar;

	/* Session status.
	*/
	private SessionStatus	status;

	/**
	 * Timer to check the session status.
	 */
	private ChainedAction	timer;

	public SessionMonitor(Contract contract, SessionListener listener) {
		this.contract = contract;
		this.listener = listener;

		/**
		 * Initialize the class parameters.
		 */
		this.calendar = ExchangesData.getInstance().getIconFor(contract.getInstrument());
		// The starting status is set without notifying, so the listener first hears of the first
		// change.
		this.status = computeStatus(contract.getElapsed());

		/**
		 * Init the timer to check the session status changes.
		 */
		this.timer = new ChainedAction(this);
		TimerRegistry.getInstance().getGroup("TAG").attachRepeating(this.timer, 100L, 100L);
	}

	@Override
	public void release() {
		if (isReleased2()) return;

		/**
		 * Stop the timer to check for the session status.
		 */
		timer.cancelSafely();

		/**
		 * Cleanup data.
		 */
		this.contract = null;
		this.listener = null;

		/* Parent call.
		*/
		super.release();
	}

	public SessionStatus getStatus() {
		return this.status;
	} 

	private SessionStatus computeStatus(long elapsed) {
		// With no schedule, or when reading the schedule fails, the status is OPENED.
		SessionStatus status = SessionStatus.OPENED; // HINT - initialize the value
		SessionSchedule cal = calendar;
		
		if (cal != null) {
			try {
				/**
				 * Current status of the trading session.
				 */
				TradingState currState = cal.stateAt(elapsed);
				if (currState == TradingState.SETTLED)
					status = SessionStatus.CLOSED;  // HINT - only the current status is returned
				else if (currState == TradingState.SUSPENDED)
					status = SessionStatus.SUSPENDED; // HINT - only the current status is returned
				else {
					/* By default the trading session is opened.
					*/
					status = SessionStatus.OPENED;

					/**
					 * A break that ended after the session opening means the session was resumed.
					 */
					CalendarTime	cArg = new CalendarTime(elapsed);
					// RESUMED when a break ended after the latest open and no later than now. With
					// an open at 9:00 and a break ending at 12:30, the status is RESUMED at 13:00
					// and OPENED at 12:00.
					long	oh = cal.previousSessionTime(cArg, SessionEvent.OPEN);
					SessionHours		sessionHrs = cal.scheduleBefore(cArg);
					long			closeTime = 0L;

					for (int m = 0; m < sessionHrs.breakCount(); m++) {
						closeTime = cal.previousSessionTime(cArg, sessionHrs, sessionHrs.getBreak(m).getResume());
						if (closeTime > oh && closeTime <= elapsed) {
							status = SessionStatus.RESUMED;  // HINT - only the current status is returned
							break;
						}
					}
				}
			} catch (Throwable x) {
				ErrorReporter.report(x, getClass(), "TAG - session monitor - determine status");
			}
		}
		return status;
	}
		
	/* Fire the timer.  This is called to regenerate data events from
	 * the contract.
	 */
	final void refreshStatus() {
		/* Check contract. */
		Contract	co = this.contract;
		if (co == null)
			return;

		/* Regenerate the contract events.
		*/
		try {
			SessionStatus	st = computeStatus(co.getElapsed());
			// Only a change is stored and notified; repeated equal statuses stay silent.
			if (status != st) {
				this.status = st;
				notifyStatus(st);
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, getClass(), "TAG - session monitor - update status");	
		}
	}

	/**
	 * Notify the change of status to the listener.
	 */
	private void notifyStatus(SessionStatus newStatus) {
		// A local copy, so a listener cleared by release during the call cannot cause a null
		// dereference.
		SessionListener listener = this.listener;
		if (listener != null) {
			switch (newStatus) {
				case OPENED:
					listener.onOpened();
					break;
				case SUSPENDED:
					listener.onSuspended();
					break;
				case RESUMED:
					listener.onResumed();
					break;
				case CLOSED:
					listener.onClosed();
					break;
				default:
					break;
			}
		}
	}
} /* SessionMonitor */
