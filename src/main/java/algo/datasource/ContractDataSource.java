/*
 * Supplies a fixed contract value to a block graph. A "data" parameter labelled "Value" holds the
 * value, and a broadcast output port, also named "data", carries it. getData reads the parameter
 * back and getPort finds the port, and DataSourceBase copies the value into the port at
 * initialization. The ContractDataTask returned by createContext writes the same value to the
 * output when it runs.
 */
package algo.datasource;

import CVS.K.algo.Algorithm3;
import CVS.K.algo.DataType;
import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.PortMode;
import CVS.K.algo.Value2;
import CVS.K.a.data.ContractData;
import port.OutputDataPort;
import CVS.util.ErrorReporter;

public class ContractDataSource extends DataSourceBase {
    public ContractDataSource( String name, String label) {
        super( name, label, DataType.CONTRACT);
    }
    @Override
    protected void defineInputs() {
        // The port and the parameter share the name "data", which getPort, getData and the task
        // all look up.
        OutputDataPort port=getChildBlocks().createParameter( "data", InputType.CONTRACT);
        port.setConstraint( PortMode.BROADCAST);
        addOutput( port);
    }
    @Override
    protected void defineOutputs() {
        addParameter( getStaticInputs().createContractBlock( "data", "Value"));
    }
    @Override
    public OutputDataPort getPort() {
        OutputDataPort port=null;
        try {
            port=(OutputDataPort)getOutputs().getOutput( "data");
        } catch ( Throwable e) {
            // A failed lookup is reported and yields null; DataSourceBase.initialize then throws
            // on the null port inside its own catch.
            ErrorReporter.report( e, getClass(), "ALGO - get port for data source");
        }
        return port;
    }
    @Override
    public Value2 getData() {
        ContractData data=null;
        try {
            Param2 param=getParameters().getParameter( "data");
            if ( param!=null) {
                // Null is returned when the parameter is missing or its type is not CONTRACT, so
                // the cast runs only on a matching type.
                if ( param.getDataType()==InputType.CONTRACT) data=(ContractData)param.getSource();
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - get contract data from source");
        }
        return data;
    }
    @Override
    protected Algorithm3 createContext() {
        return new ContractDataTask( this);
    }
}
