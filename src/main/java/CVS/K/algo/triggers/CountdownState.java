/*
 * Runtime for CountdownAlgo. In INITED or RESETED, a pending "in" signal reads the "seconds"
 * parameter, sets a deadline that many seconds ahead and moves to RUNNING. Each later process()
 * call in RUNNING recomputes the whole seconds left and writes them to "seconds" when they change.
 * At the deadline it fires "out" and resets, so a new "in" can start again. Any Throwable sets
 * ERROR.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.K.a.data.IntData;
import CVS.util.ErrorReporter;

class CountdownState extends Algorithm3 {

    /**
     * Wall-clock time in milliseconds at which "out" fires.
     */
    private long deadline;
    /**
     * Last seconds value written to the output. Each tick compares against it, so the port is only
     * rewritten on a change.
     */
    private int remaining;

    public CountdownState(CountdownAlgo block) {
        super(block);
    }

    @Override
    public void process() {
        try {
            ExecutionState state = getState();

            if (state == ExecutionState.INITED || state == ExecutionState.RESETED) {
                if (isSignalled("in")) {
                    getEvents().logSignalReceived("in");
                    start();
                }
            } else if (state == ExecutionState.RUNNING) {
                tick();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - countdown");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void start() {
        try {
            IntData secondsData = (IntData) readParam("seconds");

            if (secondsData != null) {
                int value = secondsData.getIntValue();

                // A negative setting publishes 0 instead of a negative count.
                remaining = Math.max(value, 0);
                deadline = System.currentTimeMillis() + (value * 1000);
                publishSeconds(remaining);
                setState(ExecutionState.RUNNING);
            } else {
                getEvents().logDataNotAvailable();
                setState(ExecutionState.ERROR, ActionResult.readPortFailure("seconds"));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - countdown - started");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void tick() {
        try {
            long now = System.currentTimeMillis();
            // Example: 2500 ms left gives 2 + 1 = 3, 999 ms gives 1, and 0 ms still gives 1 as the
            // deadline is reached. So a 5-second countdown shows 5 for its whole first second.
            int max = Math.max(((int) ((deadline - now) / 1000) + 1), 0);

            if (remaining != max) {
                remaining = max;
                publishSeconds(max);
            }

            if (now >= deadline) {
                emitOut();
                // emitOut has just set COMPLETED or ERROR; reset() then moves to RESETED and
                // clears signals, so listeners see both changes.
                reset();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - countdown - progressed");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void emitOut() {
        if (fireSignal("out")) {
            setState(ExecutionState.COMPLETED, ActionResult.success());
        } else {
            setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("out"));
        }
    }

    private void publishSeconds(int seconds) {
        writeData("seconds", new IntData(seconds));
    }
}
