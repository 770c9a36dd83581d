/*
 * Block with no data ports and no parameters. Its only port is an output signal named "out",
 * marked BROADCAST, which defineInputs adds as an output target. Its runtime is a BroadcastState.
 */
package CVS.K.algo.basic;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.PortMode;
import port.OutputSignalPort;

public class BroadcastSource extends AlgoBlock {

    public BroadcastSource(String name, String label) {
        super(name, label);
    }

    @Override
    protected void defineOutputs() {
    }

    @Override
    protected void defineInputs() {
        OutputSignalPort outPort = getChildBlocks().createString("out");
        outPort.setConstraint(PortMode.BROADCAST);
        addOutputTarget(outPort);
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected Algorithm3 createContext() {
        return new BroadcastState(this);
    }
}
