/*
 * Queued action that hands a values set to its runtime's init when run; release clears both
 * fields, so a later run skips the call.
 */
package CVS.algo;

import CVS.LifecycleObject;

import qst.trading.params.ValuesSet;

class ValuesUpdateAction extends LifecycleObject implements Action2 {

    private AlgoRuntime p_Listener;
    private ValuesSet p_Values;

    public ValuesUpdateAction(AlgoRuntime listener, ValuesSet values) {
        p_Listener = listener;
        // The values set is held by reference until run or release.
        p_Values = values;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        p_Listener = null;
        p_Values = null;

        super.release();
    }

    @Override
    public void run() {
        // read the listener once, release() may clear it concurrently
        AlgoRuntime listener = p_Listener;
        if (listener != null)
            listener.init(p_Values);
    }
}
