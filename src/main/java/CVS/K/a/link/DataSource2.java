/*
 * Registers itself on an output data port and serves that port's current value as its source, or
 * null while no port is bound.
 */
package CVS.K.a.link;

import CVS.LifecycleObject;
import CVS.K.algo.SourceProvider;
import CVS.K.algo.Value2;
import port.OutputDataPort;
import link.Link;

class DataSource2 extends LifecycleObject implements SourceProvider, Link {
    private OutputDataPort port;


    public DataSource2() {
    }


    public void release() {
        if (isReleased2())
            return;
        // Unbinding first removes this link from the port's list, so the port no longer holds a
        // released object.
        setPort(null);
        super.release();
    }


    public OutputDataPort getPort() {
        return port;
    }


    public void setPort(OutputDataPort port) {
        if ( this.port == port )
            return;

        if ( this.port!= null )
            this.port.getLinks().removeTarget(this);

        this.port = port;

        if ( this.port != null )
            this.port.getLinks().addTarget(this);
    }


    public Value2 getSource() {
        Value2 result = null;
        if (port != null)
            result = port.getSource();
        return result;
    }
}
