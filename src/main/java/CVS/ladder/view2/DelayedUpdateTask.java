/*
 * Debounces mouse-wheel scrolling by holding the latest scroll state. Once the delay since the
 * last start has passed, execute posts a DelayedUpdateRunner through the host's book listener, and
 * that runner fires scroll-stopped. flush fires at once and marks the task flushed, so the runner
 * skips a second notification.
 */
package CVS.ladder.view2;

import CVS.util.ScheduledTask;

class DelayedUpdateTask extends ScheduledTask {

    final PriceLadderRecenterer table;
    ScrollState2 state;
    private long startedAt;
    private long delay;
    private boolean stopped;
    boolean flushed;

    public DelayedUpdateTask(PriceLadderRecenterer table, ScrollState2 state) {
	super();
	this.table = java.util.Objects.requireNonNull(table);
	this.state = state;
	startedAt=System.currentTimeMillis();
	// The first delay is 200 ms; reschedule raises it to 400 ms and restarts the clock.
	delay = 200;
    }

    @Override
    public void execute() {
	if (isDue()) {
	    LadderHost2 host= table.ladderView;
	    if(host == null){
		// Without a host there is no listener to post to, so nothing is fired.
		return;
	    }
	    host.getBookListener().onEvent(new DelayedUpdateRunner(this));
	}
    }

    public void reschedule(ScrollState2 newState) {
	state = newState;
	startedAt = System.currentTimeMillis();
	delay = 400;
    }

    final boolean isDue() {
	if (stopped) {
	    return false;
	}
	// The comparison is strict: with a delay of 200, a check at exactly 200 ms is not due, but one
	// at 201 ms is.
	return System.currentTimeMillis() - startedAt > delay;
    }

    public void flush() {
	flushed = true;
	table.fireMouseWheelScrollStopped(state);
    }
}
