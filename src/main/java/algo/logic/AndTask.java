/*
 * AND gate context. In INITED or RESETED, once both a and b are signalled, it marks both, fires
 * "result" and resets. A signal on only one input causes no action and marks nothing. Exceptions
 * are reported and set ERROR.
 */
package algo.logic;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.util.ErrorReporter;

public class AndTask extends Algorithm3 {

    public AndTask(AndAlgorithm master) {
        super(master);
    }

    @Override
    public void process() {
        try {
            ExecutionState state = getState();
            if(state == ExecutionState.INITED || state == ExecutionState.RESETED) {
                // Neither input is marked until both are signalled in the same call.
                if(isSignalled("a") && isSignalled("b")) {
                    markSignalled("a");
                    markSignalled("b");                    
                    checkResult(); 
                    // Runs after checkResult whatever its outcome.
                    reset();
                }
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - AND logical");
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));            
        } 
    }
    
    private void checkResult() {
        // COMPLETED with success only if firing "result" succeeded, and ERROR otherwise.
        if(fireSignal("result")) {
            setState(ExecutionState.COMPLETED, ActionResult.success());
        } else {
            setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("result"));
        }
    }
    
}
