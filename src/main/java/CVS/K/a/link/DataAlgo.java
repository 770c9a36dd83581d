/*
 * Joins one input data port to one output data port. The output port is read through DataSource2,
 * whose values pass through a TypeConverter before the DataPortLink registered on the input port
 * hands them on as its target. Each bind call also records that port's data type in the converter,
 * so mismatched INT and NUMERIC ends are converted on every read.
 */
package CVS.K.a.link;

import CVS.K.algo.Connection;
import CVS.K.algo.PortKind;
import port.InputDataPort;
import port.InputPort;
import port.OutputDataPort;
import port.OutputPort;
import CVS.util.EventReporter;

public class DataAlgo extends Connection {
    private DataPortLink inputLink;
    private DataSource2 source = new DataSource2();
    private TypeConverter converter = new TypeConverter(source);


    public DataAlgo(String name) {
        super(name, PortKind.DATA);
        inputLink = new DataPortLink(converter);
    }


    @Override
	public void release() {
        if (isReleased2())
            return;

        source.release();
        converter.release();

        inputLink.release();

        super.release();
    }


    @Override
	public void bindSource(InputPort port) {
        // A port of another kind is reported and ignored, leaving the earlier binding; null
        // unbinds and clears the target type.
        if ( port != null && port.getDirection() != PortKind.DATA ) {
            EventReporter.report("ALGO - attempt to make an incorrect pair with an input port", getClass());
            return;
        }
        inputLink.setPort((InputDataPort)port);
        converter.setTargetType(port==null? null : port.getDataType());
    }


    @Override
	public void bindTarget(OutputPort port) {
        if (port != null && port.getDirection() != PortKind.DATA) {
            EventReporter.report("ALGO - attempt to make an incorrect pair with an output port", getClass());
            return;
        }
        source.setPort((OutputDataPort)port);
        converter.setSourceType( port==null? null : port.getDataType());
    }


    @Override
	public boolean isValid() {
        return inputLink.getPort() != null;
    }


    @Override
	public boolean isRunnable() {
        return source.getPort() != null;
    }
}
