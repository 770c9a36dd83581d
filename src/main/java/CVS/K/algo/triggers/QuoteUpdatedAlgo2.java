/*
 * Relays quote updates as a trigger. While INITED it waits for the "in" signal, then reads the
 * "quote" input, switches to RUNNING and posts the quote. On each later RUNNING pass it re-reads
 * the quote and posts again only if the bid, ask or last series holds samples. Posting logs the
 * quote, writes it to the "quote" output and fires "out", and the state becomes ERROR when either
 * step fails. Each stage catches any Throwable, reports it and moves to ERROR.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.K.algo.PriceField;
import CVS.K.algo.Value2;
import CVS.K.a.data.QuoteData;
import CVS.util.ErrorReporter;

/**
 * Built around a QuoteUpdatedAlgo block, which is handed to the base constructor.
 */
class QuoteUpdatedAlgo2 extends Algorithm3 {
    public QuoteUpdatedAlgo2( QuoteUpdatedAlgo algo) {
        super( algo);
    }
    /**
     * Dispatches on the current state; in any state other than INITED or RUNNING, such as ERROR or
     * COMPLETED, a pass does nothing.
     */
    @Override
    public void process() {
        try {
            ExecutionState state=getState();
            if ( state==ExecutionState.INITED) {
                // Repeated passes without the "in" signal leave the state at INITED, so processing
                // starts only once the signal has been seen.
                if (isSignalled( "in")) {
                    getEvents().logSignalReceived( "in");
                    startProcessing();
                }
            } else
            if ( state==ExecutionState.RUNNING) {
                progressQuote();
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - quote updated");
            getEvents().logException( e);
            setState( ExecutionState.ERROR, ActionResult.fromThrowable( e));
        }
    }
    private void startProcessing() {
        try {
            Value2 quote=readData( "quote");
            // A null read ends in ERROR with a read-port failure, so RUNNING is never reached.
            if ( quote!=null) {
                // RUNNING is set before posting; postProgress may replace it with ERROR.
                setState( ExecutionState.RUNNING);
                postProgress( quote);
            } else setState( ExecutionState.ERROR, ActionResult.readPortFailure( "quote"));
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - quote updated - started");
            getEvents().logException( e);
            setState( ExecutionState.ERROR, ActionResult.fromThrowable( e));
        }
    }
    private void progressQuote() {
        try {
            // This read passes false as a second argument, unlike the first read in
            // startProcessing, and casts to QuoteData so that the series can be reached.
            QuoteData quote=(QuoteData)readData( "quote", false);
            if ( quote!=null) {
                // only post when at least one of the series received new samples
                boolean hasSamples=false;
                // The checks stop at the first series that is not empty; for example, bid count 0
                // and ask count 2 skips the last check and posts, while all three at 0 posts
                // nothing.
                if ( !hasSamples) hasSamples=quote.getSeries( PriceField.BID).getCount()>0;
                if ( !hasSamples) hasSamples=quote.getSeries( PriceField.ASK).getCount()>0;
                if ( !hasSamples) hasSamples=quote.getSeries( PriceField.LAST).getCount()>0;
                if ( hasSamples) postProgress( quote);
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - quote updated - progressed");
            getEvents().logException( e);
            setState( ExecutionState.ERROR, ActionResult.fromThrowable( e));
        }
    }
    private void postProgress( Value2 quote) {
        try {
            getEvents().logData( "quote", quote);
            boolean ready=writeData( "quote", quote);
            boolean fired=fireSignal( "out");
            // The write is attempted before the signal, but the signal failure is checked first,
            // so when both fail the result records the "out" failure.
            if ( !fired) setState( ExecutionState.ERROR, ActionResult.fireSignalFailure( "out")); else
            if ( !ready) setState( ExecutionState.ERROR, ActionResult.writeFailure( "quote")); else
            setState( ExecutionState.RUNNING);
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - quote updated - post progress");
            getEvents().logException( e);
            setState( ExecutionState.ERROR, ActionResult.fromThrowable( e));
        }
    }
}
