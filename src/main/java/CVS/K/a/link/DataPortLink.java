/*
 * Registers itself in an input data port's link list and exposes the given source provider as that
 * link's target.
 */
package CVS.K.a.link;

import CVS.LifecycleObject;
import CVS.K.algo.SourceProvider;
import port.InputDataPort;
import link.DataLink;

class DataPortLink extends LifecycleObject implements DataLink {
    private InputDataPort port;
    private SourceProvider source;


    public DataPortLink(SourceProvider source) {
        this.source = source;
    }


    public void release() {
        if (isReleased2())
            return;
        setPort(null);
        source = null;
        super.release();
    }


    public InputDataPort getPort() {
        return port;
    }


    public void setPort(InputDataPort port) {
        // Rebinding the same port returns early; otherwise the link leaves the old port's list
        // before joining the new one, so it is never listed on two ports.
        if (this.port == port)
            return;

        if (this.port != null)
            this.port.getLinks().removeTarget(this);

        this.port = port;

        if (this.port != null)
            this.port.getLinks().addTarget(this);
    }


    public SourceProvider getTarget()
    {
        return source;
    }
}
