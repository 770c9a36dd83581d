package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

/**
 * Watches the market session of a strategy and posts auto-suspends and auto-resumes to it.
 */
class AutoSuspendController extends LifecycleObject implements OrderList {
	private Strategy controllerStrategy;
	private SessionStatusMonitor timer;

	public AutoSuspendController(Strategy strategy) {
		controllerStrategy = strategy;
	}

	@Override
	public void release() {
		// Returns early without the lock, so a second release does nothing.
		if (isReleased()) {
			return;
		}

		// Shares the lock with checkAutoSuspend, so a monitor cannot be created while this one is
		// being released.
		synchronized (this) {
			if (timer != null) {
				timer.release();
				timer = null;				
			}

			controllerStrategy = null;
			super.release();
		}
	}

	public void checkAutoSuspend() {
		// see if a resource is available, if not, dispose timer
		synchronized (this) {
			// Checked under the lock, so a release that got in first stops a new monitor from
			// being created.
			if (isReleased()) {
				return;
			}

			// The monitor is kept only if the bid quote is unchanged and a side flag is still on.
			// In every other case it is released, and it may be recreated below.
			if (timer != null) {
				// see if the underlying resources changed
				if (timer.getStrategy().getBidQuote().equals(
					controllerStrategy.getDescriptor().getBidQuote())) {
					// same resource name, see if it's an active resource that needs checking
					SideFlags state = currentState();
					if (state.getAsks() || state.getBids()) {
						return; // continue with the timer as is
					}
				}
				// not active state or resource name changed, release timer first
				timer.release();
				timer = null;
			}

			// timer not created, may need a timer
			SideFlags state = currentState();
			if (state.getAsks() || state.getBids()) {
				// start watching timer
				timer = new SessionStatusMonitor(controllerStrategy.getDescriptor(), this);
			}
		}
		
		try {
			// Read into a local outside the lock, because release can clear the field at any time.
			SessionStatusMonitor controller = timer;
			if (controller != null && currentState().getBids()) {
				// make sure the timer immediate state is correct
				SessionState state = controller.getStatus();
				// Aligns the strategy with the session state at the moment the monitor is created.
				// Closed posts a close suspend, and suspended posts a suspend.
				if (state == SessionState.CLOSED) {
					onClosed();
				} else if (state == SessionState.SUSPENDED) {
					onSuspended();
				}
			}
		} catch (Throwable error) {
			// Failures are reported, not thrown, so the strategy caller carries on.
			ErrorReporter.report(error, getClass(), "MM - autosuspend controller init");
		}
	}

	/**
	 * Returns null once release has cleared the strategy.
	 */
	private SideFlags currentState() {
		SideFlags state = null;
		Strategy strategy = controllerStrategy;
		if (strategy != null) {
			state = strategy.getDescriptor().getSizing().getLimits();
		}
		return state;
	}

	@Override
	public void onOpening() {
	}

	@Override
	public void onResumed() {
		Strategy strategy = controllerStrategy;
		SideFlags state = currentState();
		// Resume events are gated on the asks flag, and suspend events on the bids flag.
		if (strategy != null && state != null && state.getAsks()) {
			strategy.postAutoResume(new MarketResumedEvent());
		}
	}

	@Override
	public void onOpened() {
		// post the turn on event.
		Strategy strategy = controllerStrategy;
		SideFlags state = currentState();
		if (strategy != null && state != null && state.getAsks()) {
			strategy.postAutoResume(new MarketOpenedEvent());
		}
	}

	@Override
	public void onResuming() {
		// should not occur - error
	}

	@Override
	public void onSuspended() {
		// post the turn off event.
		Strategy strategy = controllerStrategy;
		SideFlags state = currentState();
		if (strategy != null && state != null && state.getBids()) {
			strategy.postAutoSuspend(new MarketSuspendedResult());
		}
	}

	@Override
	public void onSuspending() {
		// should not occur - error
	}

	@Override
	public void onClosing() {
		// nothing here
	}

	@Override
	public void onClosed() {
		// post the turn off event.
		Strategy strategy = controllerStrategy;
		SideFlags state = currentState();
		if (strategy != null && state != null && state.getBids()) {
			strategy.postAutoSuspend(new MarketClosedResult());
		}
	}
}
