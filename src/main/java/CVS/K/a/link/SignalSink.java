/*
 * Registers itself on an output signal port and exposes the given resettable as that link's
 * target, cleared to null on release.
 */
package CVS.K.a.link;

import CVS.LifecycleObject;
import CVS.K.algo.Resettable;
import port.OutputSignalPort;
import link.SignalLink;

class SignalSink extends LifecycleObject implements SignalLink {
    private OutputSignalPort port;
    private Resettable source;


    public SignalSink(Resettable source) {
        this.source = source;
    }


    public void release() {
        if (isReleased2())
            return;
        setPort(null);
        source = null;
        super.release();
    }


    public OutputSignalPort getPort() {
        return port;
    }


    public void setPort(OutputSignalPort port) {
        // Skipping a same-port call avoids removing and re-adding the registration; a port change
        // detaches from the old port first.
        if (this.port == port)
            return;

        if (this.port != null)
            this.port.getLinks().removeTarget(this);

        this.port = port;

        if (this.port != null)
            this.port.getLinks().addTarget(this);
    }


    public Resettable getTarget()
    {
        return source;
    }
}
