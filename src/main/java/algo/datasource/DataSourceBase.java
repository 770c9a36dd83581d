/*
 * Base for blocks that expose one constant value: each subclass names the output port and the
 * value, and initialize pushes the value into that port. The DataType given at construction is
 * stored and only returned by getDataType.
 */
package algo.datasource;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.DataType;
import CVS.K.algo.Value2;
import port.OutputDataPort;
import CVS.util.ErrorReporter;

public abstract class DataSourceBase extends AlgoBlock {
    private DataType dataType;
    protected DataSourceBase( String name, String label, DataType type) {
        super( name, label);
        dataType=type;
    }
    public DataType getDataType() {
        return dataType;
    }
    public abstract OutputDataPort getPort();
    public abstract Value2 getData();
    @Override
    protected void initialize() {
        try {
            Value2 data=getData();
            OutputDataPort port=getPort();
            // A null port throws here and is caught and reported, leaving nothing set; a null
            // value is passed on to setValue as is.
            port.setValue( data);
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - init data source");
        }
    }
}
