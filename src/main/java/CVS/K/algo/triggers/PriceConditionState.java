/*
 * Runtime for PriceConditionAlgo. In INITED or RESETED, a pending "in" signal is consumed, the
 * price field, operator and reference are decoded from parameters, and the current quote is read.
 * The block then moves to RUNNING and checks that quote at once. Each later process() call in
 * RUNNING re-reads the quote without logging and, once any price series has samples, looks for the
 * first sample of the chosen field that meets the comparison. A match writes "price" and "size"
 * and fires "out", then resets; a Throwable or a bad setting sets ERROR.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.ActionResult;
import CVS.K.algo.AlgoEnumCodes;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ComparisonOperator;
import CVS.K.algo.ExecutionState;
import CVS.K.algo.PriceField;
import CVS.K.a.data.IntData;
import CVS.K.a.data.NumericData;
import CVS.K.a.data.QuoteData;
import CVS.K.a.data.SampleSeries;
import CVS.K.a.data.StringData;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;

class PriceConditionState extends Algorithm3 {

    /**
     * These three fields hold the settings decoded by verifyParams. Each is null or NaN when its
     * parameter was missing or rejected, and then findMatch returns null.
     */
    private PriceField priceType;
    private double reference;
    private ComparisonOperator comparison;

    public PriceConditionState(PriceConditionAlgo block) {
        super(block);
    }

    @Override
    public void process() {
        try {
            ExecutionState state = getState();

            if (state == ExecutionState.INITED || state == ExecutionState.RESETED) {
                if (isSignalled("in")) {
                    // Consumed before validation, so a failed check does not leave the signal
                    // pending for the next call.
                    markSignalled("in");
                    getEvents().logSignalReceived("in");
                    ActionResult result = verifyParams();

                    if (result.isSuccess()) {
                        startQuote();
                    } else {
                        setState(ExecutionState.ERROR, result);
                    }
                }
            } else if (state == ExecutionState.RUNNING) {
                onQuoteUpdate();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - price conditional");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    /**
     * Checks all three settings and keeps the last error message seen. A missing parameter is not
     * an error here; it only leaves its field null or NaN. When nothing failed, a new default
     * ActionResult is returned.
     */
    private ActionResult verifyParams() {
        ActionResult result = null;

        try {
            StringData priceIdData = (StringData) readParam("priceid");
            StringData conditionData = (StringData) readParam("condition");
            NumericData valueData = (NumericData) readParam("value");

            priceType = null;
            if (priceIdData != null) {
                priceType = AlgoEnumCodes.priceFieldFromName((String) priceIdData.getValue());

                if (priceType == null) {
                    String message = "unrecognized price id: " + (String) priceIdData.getValue();
                    getEvents().logError(message);
                    result = new ActionResult(message);
                }
            }

            comparison = null;
            if (conditionData != null) {
                comparison = AlgoEnumCodes.compareOperatorFromSymbol((String) conditionData.getValue());

                if (comparison == null) {
                    String message = "unrecognized condition: " + (String) conditionData.getValue();
                    getEvents().logError(message);
                    result = new ActionResult(message);
                }
            }

            reference = Double.NaN;
            if (valueData != null) {
                reference = valueData.getDoubleValue();

                if (Double.isNaN(reference)) {
                    String message = "unrecognized reference: " + valueData;
                    getEvents().logError(message);
                    result = new ActionResult(message);
                }
            }

            if (result == null) {
                result = new ActionResult();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - price conditional");
            getEvents().logException(e);
            result = ActionResult.fromThrowable(e);
            // The state is already ERROR here, and the same failure result is returned to
            // process().
            setState(ExecutionState.ERROR, result);
        }

        return result;
    }

    private void startQuote() {
        try {
            QuoteData quote = (QuoteData) readData("quote");

            if (quote != null) {
                // RUNNING is set before the first check. A quote that matches at once therefore
                // still goes RUNNING, then COMPLETED, then RESETED.
                setState(ExecutionState.RUNNING);

                PriceMatch match = findMatch(quote);

                // Null means no sample matched or a setting is unset; the block then waits in
                // RUNNING for later quotes.
                if (match != null) {
                    if (match.isSuccess()) {
                        publishMatch(match);
                        // reset() runs whatever publishMatch recorded. Even after a write or fire
                        // failure, the state ends RESETED with that error kept as the result.
                        reset();
                    } else {
                        setState(ExecutionState.ERROR, match);
                    }
                }
            } else {
                // Without a quote, the block goes straight to ERROR and does not wait for one.
                setState(ExecutionState.ERROR, ActionResult.readPortFailure("quote"));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - quote updated - started");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void onQuoteUpdate() {
        try {
            // Runs on every call while RUNNING, so reading is not logged; the quote is logged only
            // when it matches.
            QuoteData quote = (QuoteData) readData("quote", false);

            if (quote != null) {
                // only evaluate once the quote carries any price samples
                boolean available = false;

                if (!available) {
                    available = (quote.getSeries(PriceField.BID).getCount() > 0);
                }

                if (!available) {
                    available = (quote.getSeries(PriceField.ASK).getCount() > 0);
                }

                if (!available) {
                    available = (quote.getSeries(PriceField.LAST).getCount() > 0);
                }

                if (available) {
                    PriceMatch match = findMatch(quote);

                    if (match != null) {
                        if (match.isSuccess()) {
                            getEvents().logData("quote", quote);
                            publishMatch(match);
                            reset();
                        } else {
                            setState(ExecutionState.ERROR, match);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - quote updated - progressed");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private void publishMatch(PriceMatch match) {
        try {
            NumericData priceData = new NumericData(match.getPrice());
            // The int size comes from the match's long quantity through
            // OrderEntryUtilities.clampToInt.
            int size = OrderEntryUtilities.clampToInt(match.getQuantity());
            IntData sizeData = new IntData(size);

            getEvents().logData("price", priceData);
            getEvents().logData("size", sizeData);

            // Both writes happen before the signal. "out" fires even if a write failed, and a fire
            // failure is reported ahead of a price failure, which comes ahead of a size failure.
            boolean priceWritten = writeData("price", priceData);
            boolean sizeWritten = writeData("size", sizeData);

            if (!fireSignal("out")) {
                setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("out"));
            } else if (!priceWritten) {
                setState(ExecutionState.ERROR, ActionResult.writeFailure("price"));
            } else if (!sizeWritten) {
                setState(ExecutionState.ERROR, ActionResult.writeFailure("size"));
            } else {
                setState(ExecutionState.COMPLETED, match);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - price condition - completed");
            getEvents().logException(e);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(e));
        }
    }

    private PriceMatch findMatch(QuoteData quote) {
        PriceMatch match = null;

        try {
            // Copies the fields into locals, so the check and the loop use one set of values.
            PriceField priceType = this.priceType;
            double reference = this.reference;
            ComparisonOperator comparison = this.comparison;

            if (priceType != null && comparison != null && !Double.isNaN(reference)) {
                SampleSeries series = quote.getSeries(priceType);

                if (series != null && series.getCount() > 0) {
                    // Samples are scanned from index 0, and the first match wins. Example: with GT
                    // and reference 100, samples 99.5, 100.0 and 101.2 give a PriceMatch built
                    // from 101.2 and that sample's time.
                    for (int i = 0; i < series.getCount(); i++) {
                        double price = series.getValue(i);

                        if (compare(price, comparison, reference)) {
                            long time = series.getTime(i);
                            return new PriceMatch(this, price, time);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - price condition - verify");
            getEvents().logException(e);
            // ERROR is set here with the error match, which is also returned to the caller.
            match = new PriceMatch(this, e);
            setState(ExecutionState.ERROR, match);
        }

        return match;
    }

    /**
     * NaN on either side never matches. Double.compare treats -0.0 as below 0.0, so EQ between
     * them is false. Example: value 100 against reference 100 makes EQ, LSEQ and GTEQ true and LS
     * and GT false. Any other operator returns false.
     */
    private boolean compare(double value, ComparisonOperator operator, double reference) {
        boolean matched = false;

        if (Double.isNaN(value) || Double.isNaN(reference)) {
            return matched;
        }

        if (operator == ComparisonOperator.EQ) {
            matched = (Double.compare(value, reference) == 0);
        } else if (operator == ComparisonOperator.LS) {
            matched = (Double.compare(value, reference) < 0);
        } else if (operator == ComparisonOperator.GT) {
            matched = (Double.compare(value, reference) > 0);
        } else if (operator == ComparisonOperator.LSEQ) {
            matched = (Double.compare(value, reference) <= 0);
        } else if (operator == ComparisonOperator.GTEQ) {
            matched = (Double.compare(value, reference) >= 0);
        }

        return matched;
    }
}
