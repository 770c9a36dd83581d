/*
 * Relays reset to a target; after release the target is null and reset does nothing.
 */
package CVS.K.a.link;

import CVS.LifecycleObject;
import CVS.K.algo.Resettable;

class SignalForwarder extends LifecycleObject implements Resettable {
    private Resettable target;

    public SignalForwarder(Resettable target) {
        this.target = target;
    }


    public void release() {
        if (isReleased2())
            return;
        target = null;
        super.release();
    }


    public void reset() {
        // Reads the field once so the check and the call use the same reference.
        Resettable t = target;
        if (t != null)
            t.reset();
    }
}
