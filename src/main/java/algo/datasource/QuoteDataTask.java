/*
 * Drives a quote source as a state machine fed by a QuoteSubscriber. init sets IDLE and creates
 * the subscriber; its onReady moves the task to INITED and its onFailed moves it to ERROR. The
 * first pass in INITED refreshes the quote data, switches to RUNNING and writes the instance to
 * the "data" output. Each later RUNNING pass refreshes that same instance in place from samples
 * the subscriber has gathered. cancel and release both release the subscriber.
 */
package algo.datasource;

import CVS.K.algo.ActionResult;
import CVS.K.algo.AlgoBlock;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.K.algo.Value2;
import CVS.util.ErrorReporter;

public class QuoteDataTask extends Algorithm3 implements QuoteDataCallback {
    private QuoteSubscriber subscriber;
    public QuoteDataTask( QuoteDataSource source) {
        super( source);
    }
    @Override
    public void release() {
        if ( isReleased2()) return;
        if ( subscriber!=null) subscriber.release();
        super.release();
    }
    @Override
    public void init() {
        // IDLE holds back processing until the subscriber reports, because process acts only in
        // INITED or RUNNING.
        setState( ExecutionState.IDLE);
        try {
            AlgoBlock block=getContext();
            if ( block!=null) {
                // This assumes the context is a QuoteDataSource holding SourceQuoteData; any other
                // type makes the cast throw, and the catch moves the task to ERROR.
                SourceQuoteData quoteData=(SourceQuoteData)((QuoteDataSource)block).getData();
                subscriber=new QuoteSubscriber( quoteData, this);
            } else {
                getEvents().logDataNotAvailable();
                setState( ExecutionState.ERROR, ActionResult.blockNotFound());
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - init data source");
            getEvents().logException( e);
            setState( ExecutionState.ERROR, ActionResult.fromThrowable( e));
        }
    }
    @Override
    public void cancel() {
        if ( subscriber!=null) {
            subscriber.release();
            // Clearing the field makes a later pushQuote skip the update.
            subscriber=null;
        }
        super.cancel();
    }
    @Override
    public void process() {
        ExecutionState state=getState();
        if ( state==ExecutionState.INITED) {
            fetchQuote();
        } else
        if ( state==ExecutionState.RUNNING) {
            pushQuote();
        }
    }
    private void fetchQuote() {
        AlgoBlock block=getContext();
        // With no context the pass returns and the state stays INITED.
        if ( block==null) return;
        try {
            Value2 quoteData=((QuoteDataSource)block).getData();
            if ( quoteData!=null) {
                setState( ExecutionState.RUNNING);
                // The fields are refreshed before the first write, so the output starts with
                // current values; later passes update the same object without writing it again.
                pushQuote();
                boolean success=writeData( "data", quoteData);
                if ( !success) setState( ExecutionState.ERROR, ActionResult.writeFailure( "data"));
            } else {
                getEvents().logDataNotAvailable();
                setState( ExecutionState.ERROR, ActionResult.dataNotFound( "quote"));
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - quote data source - started");
            getEvents().logException( e);
            setState( ExecutionState.ERROR, ActionResult.fromThrowable( e));
        }
    }
    private void pushQuote() {
        // Reading the field once means the check and the call use the same reference even if
        // cancel clears the field in between.
        QuoteSubscriber subscriber=this.subscriber;
        if ( subscriber!=null) {
            subscriber.updateQuoteData();
        }
    }
    @Override
    public void onReady() {
        setState( ExecutionState.INITED);
    }
    @Override
    public void onFailed() {
        getEvents().logDataNotAvailable();
        setState( ExecutionState.ERROR, new ActionResult( "updater init failed"));
    }
}
