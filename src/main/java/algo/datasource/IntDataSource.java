/*
 * Supplies a fixed integer to a block graph. A "data" parameter labelled "Value" holds the number,
 * and a broadcast output port, also named "data", carries it. getData reads the parameter, getPort
 * finds the port, and DataSourceBase copies one into the other at initialization. The IntDataTask
 * returned by createContext writes the value to the output when it runs.
 */
package algo.datasource;

import CVS.K.algo.Algorithm3;
import CVS.K.algo.DataType;
import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.PortMode;
import CVS.K.algo.Value2;
import CVS.K.a.data.IntData;
import parameter.IntParameter;
import port.OutputDataPort;
import CVS.util.ErrorReporter;

public class IntDataSource extends DataSourceBase {
    public IntDataSource( String name, String label) {
        super( name, label, DataType.INT);
    }
    @Override
    protected void defineInputs() {
        OutputDataPort port=getChildBlocks().createParameter( "data", InputType.INT);
        port.setConstraint( PortMode.BROADCAST);
        addOutput( port);
    }
    @Override
    protected void defineOutputs() {
        // The parameter starts as IntData(0), so getData returns zero until the value is changed.
        IntParameter param=getStaticInputs().createIntBlock( "data", new IntData( 0));
        param.setLabel( "Value");
        addParameter( param);
    }
    @Override
    public OutputDataPort getPort() {
        OutputDataPort port=null;
        try {
            port=(OutputDataPort)getOutputs().getOutput( "data");
        } catch ( Throwable e) {
            // A failed lookup yields null, and the caller must cope with it.
            ErrorReporter.report( e, getClass(), "ALGO - get port for data source");
        }
        return port;
    }
    @Override
    public Value2 getData() {
        IntData data=null;
        try {
            Param2 param=getParameters().getParameter( "data");
            if ( param!=null) {
                // Null is returned when the parameter is absent or not INT typed.
                if ( param.getDataType()==InputType.INT) data=(IntData)param.getSource();
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - get int data from source");
        }
        return data;
    }
    @Override
    protected Algorithm3 createContext() {
        return new IntDataTask( this);
    }
}
