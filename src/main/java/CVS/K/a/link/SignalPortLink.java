/*
 * Registers itself on an input signal port and, when reset, resets that port; with no port bound,
 * reset does nothing.
 */
package CVS.K.a.link;

import CVS.LifecycleObject;
import CVS.K.algo.Resettable;
import port.InputSignalPort;
import link.Link;

class SignalPortLink extends LifecycleObject implements Resettable, Link {
    private InputSignalPort port;


    public SignalPortLink() {
    }


    public void release() {
        if (isReleased2())
            return;
        setPort(null);
        super.release();
    }


    public InputSignalPort getPort() {
        return port;
    }


    public void setPort(InputSignalPort port) {
        // Same-port calls return early; otherwise the old port's registration is removed before
        // the new one is added.
        if (this.port == port)
            return;

        if (this.port != null)
            this.port.getLinks().removeTarget(this);

        this.port = port;

        if (this.port != null)
            this.port.getLinks().addTarget(this);
    }


    public void reset()
    {
        InputSignalPort p = port;
        if ( p != null )
            p.reset();
    }
}
