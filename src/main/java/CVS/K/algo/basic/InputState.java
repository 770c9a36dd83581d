/*
 * Runtime for InputAlgo. While INITED, each process() call checks for the "in" signal; once it is
 * pending, the call logs it and moves to COMPLETED with a success result. A Throwable raised there
 * sets ERROR with a result built from it.
 */
package CVS.K.algo.basic;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.util.ErrorReporter;

class InputState extends Algorithm3 {

    public InputState(InputAlgo block) {
        super(block);
    }

    @Override
    public void process() {
        if (getState() == ExecutionState.INITED) {
            if (isSignalled("in")) {
                stop();
            }
        }
    }

    private void stop() {
        try {
            getEvents().logSignalReceived("in");
            setState(ExecutionState.COMPLETED, ActionResult.success());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - stop - started");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }
}
