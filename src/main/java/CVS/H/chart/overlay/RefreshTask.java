/*
 * Timer task that keeps reset, update and refresh requests as three pending flags. execute copies
 * and clears the flags under the lock, then calls the owner outside it in the order reset, update,
 * refresh. Any number of requests between two runs therefore leads to at most one call of each
 * kind.
 */
package CVS.H.chart.overlay;

import CVS.util.ScheduledTask;

import java.util.Objects;

// Timer task to run
class RefreshTask extends ScheduledTask {

	final RefreshScheduler owner;
    
    private boolean resetPending;
    private boolean refreshPending;
    private boolean updatePending;

	RefreshTask(RefreshScheduler owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
        boolean resetRequested = false;
        boolean updateRequested = false;
        boolean refreshRequested = false;

		synchronized (this) {
            resetRequested = this.resetPending;
            refreshRequested = this.refreshPending;
            updateRequested = this.updatePending;
            this.resetPending = false;
            this.refreshPending = false;
            this.updatePending = false;
        }
        if (resetRequested)
			owner.resetAll();
        if (updateRequested)
			owner.updateAll();
        if (refreshRequested)
			owner.refreshAll();
	}


	public synchronized void requestReset() {
		resetPending = true;
	}

	public synchronized void requestRefresh() {
		refreshPending = true;
	}

	public synchronized void requestUpdate() {
		updatePending = true;
	}
    
} // RefreshTask
