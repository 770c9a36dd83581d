/*
 * Joins one input signal port to one output signal port. The SignalSink on the output port exposes
 * a SignalForwarder as its target, and the forwarder passes each reset to the SignalPortLink,
 * which resets the input port. Construction follows that chain backwards, since each piece needs
 * the next one already built.
 */
package CVS.K.a.link;

import CVS.K.algo.Connection;
import CVS.K.algo.PortKind;
import port.InputPort;
import port.InputSignalPort;
import port.OutputPort;
import port.OutputSignalPort;
import CVS.util.EventReporter;

public class SignalAlgo extends Connection {
    private SignalPortLink signalInput;
    private SignalSink signalOutput;
    private SignalForwarder forwarder;


    public SignalAlgo(String name) {
        super(name, PortKind.SIGNAL);

        signalInput = new SignalPortLink();
        forwarder = new SignalForwarder(signalInput);
        signalOutput = new SignalSink(forwarder);
    }


    @Override
	public void release() {
        if (isReleased2())
            return;

        signalInput.release();
        signalOutput.release();
        forwarder.release();

        super.release();
    }


    @Override
	public void bindSource(InputPort port) {
        // A port of another kind is reported and ignored; null unbinds the input side.
        if (port != null && port.getDirection() != PortKind.SIGNAL) {
            EventReporter.report("ALGO - attempt to make an incorrect pair with an input port", getClass());
            return;
        }
        signalInput.setPort((InputSignalPort)port);
    }


    @Override
	public void bindTarget(OutputPort port) {
        if (port != null && port.getDirection() != PortKind.SIGNAL) {
            EventReporter.report("ALGO - attempt to make an incorrect pair with an output port", getClass());
            return;
        }
        signalOutput.setPort((OutputSignalPort)port);
    }


    /**
     * Valid once an input port is bound; isRunnable below likewise needs an output port.
     */
    @Override
	public boolean isValid() {
        return signalInput.getPort() != null;
    }


    @Override
	public boolean isRunnable() {
        return signalOutput.getPort() != null;
    }
}
