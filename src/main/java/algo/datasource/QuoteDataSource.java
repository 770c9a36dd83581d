/*
 * Source block for live quotes: its "data" parameter holds a contract. Each initialize builds a
 * fresh SourceQuoteData from it and publishes that instance to the broadcast "data" port through
 * DataSourceBase. The previous instance is released before it is replaced, and again in release,
 * so at most one is held at a time. getData returns the held instance, which QuoteDataTask
 * subscribes to and fills in place.
 */
package algo.datasource;

import CVS.contract.Contract;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.DataType;
import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.PortMode;
import CVS.K.algo.Value2;
import CVS.K.a.data.ContractData;
import port.OutputDataPort;
import CVS.util.ErrorReporter;

public class QuoteDataSource extends DataSourceBase {
    private SourceQuoteData quoteData;
    public QuoteDataSource( String name, String label) {
        super( name, label, DataType.QUOTE);
    }
    @Override
    protected void initialize() {
        if ( quoteData!=null) {
            quoteData.release();
            quoteData=null;
        }
        // This must run before super.initialize, which calls getData to put the new instance on
        // the port.
        quoteData=createQuoteData();
        super.initialize();
    }
    @Override
    protected void release() {
        // The guard makes a second release do nothing.
        if ( isReleased2()) return;
        if ( quoteData!=null) {
            quoteData.release();
            quoteData=null;
        }
        super.release();
    }
    @Override
    protected void defineInputs() {
        OutputDataPort port=getChildBlocks().createParameter( "data", InputType.QUOTE);
        port.setConstraint( PortMode.BROADCAST);
        addOutput( port);
    }
    @Override
    protected void defineOutputs() {
        addParameter( getStaticInputs().createContractBlock( "data", "Contract"));
    }
    @Override
    public OutputDataPort getPort() {
        OutputDataPort port=null;
        try {
            port=(OutputDataPort)getOutputs().getOutput( "data");
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - get port for data source");
        }
        return port;
    }
    private SourceQuoteData createQuoteData() {
        SourceQuoteData result=null;
        try {
            Param2 param=getParameters().getParameter( "data");
            if ( param!=null) {
                if ( param.getDataType()==InputType.CONTRACT) {
                    ContractData cp=(ContractData)param.getSource();
                    if ( cp!=null) {
                        // With no Contract value the quote data is built from the parameter's
                        // string form instead; a missing parameter, a wrong type or a null source
                        // leaves the result null.
                        Contract contract=(Contract)cp.getValue();
                        if ( contract!=null) {
                            result=new SourceQuoteData( contract);
                        } else result=new SourceQuoteData( cp.toString());
                    }
                }
            }
        } catch ( Throwable e) {
            // A failure is reported and leaves quoteData null, which fetchQuote later turns into a
            // data-not-found error.
            ErrorReporter.report( e, getClass(), "ALGO - create quote data from source");
        }
        return result;
    }
    @Override
    public Value2 getData() {
        // Null before the first initialize or after release.
        return quoteData;
    }
    @Override
    protected Algorithm3 createContext() {
        return new QuoteDataTask( this);
    }
}
