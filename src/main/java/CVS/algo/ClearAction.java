/*
 * Queued action that stops its runtime when run; release clears the listener, so a run after
 * release does nothing.
 */
package CVS.algo;

import CVS.LifecycleObject;

class ClearAction extends LifecycleObject implements Action2 {

    private AlgoRuntime p_Listener;

    public ClearAction(AlgoRuntime listener) {
        p_Listener = listener;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        p_Listener = null;

        super.release();
    }

    @Override
    public void run() {
        AlgoRuntime listener = p_Listener;
        if (listener != null)
            listener.stop();
    }
}
