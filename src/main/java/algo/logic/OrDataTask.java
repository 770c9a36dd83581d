/*
 * OR gate context that forwards data. In INITED or RESETED, a signal on a copies adata to "data",
 * or else a signal on b copies bdata. It then fires "result" and resets. Exceptions are reported
 * and set ERROR.
 */
package algo.logic;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.util.ErrorReporter;

public class OrDataTask extends Algorithm3 {

    public OrDataTask(OrDataAlgorithm master) {
        super(master);
    }

    @Override
    public void process() {
        try {
            ExecutionState state = getState();
            if(state == ExecutionState.INITED || state == ExecutionState.RESETED) {
                // a is checked first, so if both are signalled in one call only a and adata are
                // handled, and b stays unmarked here.
                if(isSignalled("a")) {
                    markSignalled("a");
                    // The writeData result is not checked. Only the "result" fire decides between
                    // COMPLETED and ERROR.
                    writeData("data", readData("adata"));
                    checkResult();
                    // reset runs after checkResult whatever its outcome.
                    reset();
                } else if(isSignalled("b")) {
                    markSignalled("b");
                    writeData("data", readData("bdata"));
                    checkResult();
                    reset();
                }
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - OR logical");
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));
        }
    }

    private void checkResult() {
        if(fireSignal("result")) {
            // COMPLETED with success only when "result" fired, and ERROR otherwise.
            setState(ExecutionState.COMPLETED, ActionResult.success());
        } else {
            setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("result"));
        }
    }

}
