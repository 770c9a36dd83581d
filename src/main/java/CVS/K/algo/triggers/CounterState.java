/*
 * Runtime for CounterAlgo. From INITED or RESETED, the first "in" signal starts a run at count 1
 * and reads the target from "nr"; in RUNNING each further "in" adds one. After every count the
 * total is written to "hits". The block then either fires "interim" and stays RUNNING, or, once
 * the count reaches the target, fires "out" and resets. Any Throwable sets ERROR.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.K.a.data.IntData;
import CVS.util.ErrorReporter;

class CounterState extends Algorithm3 {

    /**
     * Target read from "nr" when a run starts; it keeps that value until the next start.
     */
    private int target;
    private int count;

    public CounterState(CounterAlgo block) {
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
                    // The signal is removed after handling, so one signal counts once. start()
                    // catches its own errors, so the signal is removed even when it failed.
                    markSignalled("in");
                }
            } else if (state == ExecutionState.RUNNING) {
                if (isSignalled("in")) {
                    getEvents().logSignalReceived("in");
                    increment();
                    markSignalled("in");
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - counter");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void start() {
        try {
            count = 1;

            IntData nrData = (IntData) readParam("nr");

            if (nrData != null) {
                target = nrData.getIntValue();
                publishHits(count);

                // Example with nr = 3: the first "in" writes hits 1 and fires "interim", the
                // second writes 2 and fires "interim", and the third writes 3, fires "out" and
                // resets. With nr at 1 or below, the first signal already fires "out".
                if (count >= target) {
                    emitOut();
                    // reset() leaves COMPLETED for RESETED, so the next "in" goes through start()
                    // and counts from 1 again.
                    reset();
                } else {
                    emitInterim();
                }
            } else {
                getEvents().logDataNotAvailable();
                setState(ExecutionState.ERROR, ActionResult.readParameterFailure("nr"));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - counter - started");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void increment() {
        try {
            count += 1;
            publishHits(count);

            if (count >= target) {
                emitOut();
                reset();
            } else {
                emitInterim();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - counter - progressed");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void emitInterim() {
        if (fireSignal("interim")) {
            // Only the first interim changes the state to RUNNING; later calls leave it unchanged
            // and notify no one.
            setState(ExecutionState.RUNNING);
        } else {
            setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("interim"));
        }
    }

    private void emitOut() {
        if (fireSignal("out")) {
            setState(ExecutionState.COMPLETED, ActionResult.success());
        } else {
            setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("out"));
        }
    }

    private void publishHits(int hits) {
        writeData("hits", new IntData(hits));
    }
}
