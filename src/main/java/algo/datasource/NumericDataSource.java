/*
 * Supplies a fixed numeric value to a block graph. A "data" parameter labelled "Value" holds the
 * number, and a broadcast output port, also named "data", carries it. getData reads the parameter
 * back, getPort finds the port, and DataSourceBase copies the value into the port at
 * initialization. The NumericDataTask returned by createContext writes the value to the output
 * when it runs.
 */
package algo.datasource;

import CVS.K.algo.Algorithm3;
import CVS.K.algo.DataType;
import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.PortMode;
import CVS.K.algo.Value2;
import CVS.K.a.data.NumericData;
import parameter.NumericParameter;
import port.OutputDataPort;
import CVS.util.ErrorReporter;

public class NumericDataSource extends DataSourceBase {
    public NumericDataSource( String name, String label) {
        super( name, label, DataType.NUMERIC);
    }
    @Override
    protected void defineInputs() {
        OutputDataPort port=getChildBlocks().createParameter( "data", InputType.NUMERIC);
        port.setConstraint( PortMode.BROADCAST);
        addOutput( port);
    }
    @Override
    protected void defineOutputs() {
        // The parameter starts as NumericData(0), so getData returns zero until the value is
        // changed.
        NumericParameter param=getStaticInputs().createNumericBlock( "data", new NumericData( 0));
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
        NumericData data=null;
        try {
            Param2 param=getParameters().getParameter( "data");
            if ( param!=null) {
                // Null is returned when the parameter is absent or not NUMERIC typed, so the cast
                // runs only on a matching type.
                if ( param.getDataType()==InputType.NUMERIC) data=(NumericData)param.getSource();
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - get numeric data from source");
        }
        return data;
    }
    @Override
    protected Algorithm3 createContext() {
        return new NumericDataTask( this);
    }
}
