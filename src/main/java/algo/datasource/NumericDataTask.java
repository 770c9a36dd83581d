/*
 * Emits a numeric data source's value once. On a pass in INITED it reads the "data" parameter and
 * writes it to the "data" output, then ends COMPLETED. It ends in ERROR on a failed write, a
 * missing value or any Throwable. Passes in any other state do nothing, so the value is written at
 * most once.
 */
package algo.datasource;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.K.a.data.NumericData;
import CVS.util.ErrorReporter;

class NumericDataTask extends Algorithm3 {
    public NumericDataTask( NumericDataSource source) {
        super( source);
    }
    @Override
    public void process() {
        ExecutionState state=getState();
        if ( state==ExecutionState.INITED) {
            startLoading();
        }
    }
    private void startLoading() {
        try {
            // A null value logs that data is unavailable and fails with a parameter read error.
            NumericData data=(NumericData)readParam( "data");
            if ( data!=null) {
                boolean success=writeData( "data", data);
                if ( success) setState( ExecutionState.COMPLETED, ActionResult.success()); else
                setState( ExecutionState.ERROR, ActionResult.writeFailure( "data"));
            } else {
                getEvents().logDataNotAvailable();
                setState( ExecutionState.ERROR, ActionResult.readParameterFailure( "data"));
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - numeric data source - started");
            getEvents().logException( e);
            setState( ExecutionState.ERROR, ActionResult.fromThrowable( e));
        }
    }
}
