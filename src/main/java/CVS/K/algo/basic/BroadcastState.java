/*
 * Runtime for BroadcastSource. The first process() call after init fires "out" once. It ends
 * COMPLETED with a success result, or ERROR with a fire-signal failure when the port is missing or
 * firing throws.
 */
package CVS.K.algo.basic;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;

class BroadcastState extends Algorithm3 {

    public BroadcastState(BroadcastSource block) {
        super(block);
    }

    @Override
    public void process() {
        if (getState() == ExecutionState.INITED) {
            finish();
        }
    }

    private void finish() {
        if (fireSignal("out")) {
            setState(ExecutionState.COMPLETED, ActionResult.success());
        } else {
            setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("out"));
        }
    }
}
