/*
 * OR gate context. In INITED or RESETED, a signal on a, or else on b, is marked, "result" is fired
 * and the task resets. Exceptions are reported and set ERROR.
 */
package algo.logic;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.util.ErrorReporter;

public class OrTask extends Algorithm3 {

    public OrTask(OrAlgorithm master) {
        super(master);
    }

    @Override
    public void process() {
        try {
            ExecutionState state = getState();
            if(state == ExecutionState.INITED || state == ExecutionState.RESETED) {
                // a takes priority: when both are signalled in one call, only a is marked and b is
                // left for later handling.
                if(isSignalled("a")) {
                    markSignalled("a");
                    checkResult();
                    // reset follows checkResult whether the fire succeeded or not.
                    reset();
                } else if(isSignalled("b")) {
                    markSignalled("b");                  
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
        // COMPLETED with success when "result" fires, and ERROR otherwise.
        if(fireSignal("result")) {
            setState(ExecutionState.COMPLETED, ActionResult.success());
        } else {
            setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("result"));
        }
    }

}
