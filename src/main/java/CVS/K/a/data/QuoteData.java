/*
 * Holds the quote state of one contract: price, size and timestamp slots indexed by field ordinal,
 * a sample series each for last, bid and ask prices, and a ready flag. Both constructors end in
 * setContract, which stores the contract and allocates fresh arrays and series, so each new
 * contract starts empty and not ready. After release the arrays are null, so the setters do
 * nothing and getPrice returns NaN.
 */
package CVS.K.a.data;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.K.algo.InputType;
import CVS.K.algo.PriceField;
import CVS.K.algo.QuoteSizeField;
import CVS.K.algo.Value2;
import CVS.util.ErrorReporter;

/**
*  Stores single instrument quote, consisting of several
*  price samples.
*/
public class QuoteData extends Value2 {
    private String text;

    private double[] prices;

    private long[] timestamps;

    private long[] sizes;

    private SampleSeries lastSeries;
    private SampleSeries bidSeries;
    private SampleSeries askSeries;

    private boolean ready;


    public QuoteData(String text) {
        super(InputType.QUOTE);

        this.text = text;
        Contract contract = null;
        try {
            contract = ContractFactory.getInstance().findContract(text);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ALGO - create quote data based on: "+text);
        }

        // A failed lookup is reported and the quote is still built, around a null contract.
        setContract(contract);
    }


    public QuoteData(Contract contract) {
        super(InputType.QUOTE);
        // The contract must not be null here, since its name is read first.
        text = contract.getName();
        setContract(contract);
    }


    protected void setContract(Contract contract) {
        super.setValue(contract);

        // Price and size slots are sized by PriceField and timestamps by QuoteSizeField, so each
        // setter indexes by the ordinal of its own enum.
        prices = new double[PriceField.values().length];
        sizes = new long[PriceField.values().length];
        timestamps = new long[QuoteSizeField.values().length];

        lastSeries = new SampleSeries(PriceField.LAST);
        bidSeries = new SampleSeries(PriceField.BID);
        askSeries = new SampleSeries(PriceField.ASK);

        ready = false;
    }


    protected void release() {
        // Returns early on a second call, so the series are not released twice.
        if (isReleased2())
            return;

        prices = null;
        sizes = null;
        timestamps = null;

        lastSeries.release();
        bidSeries.release();
        askSeries.release();

        super.release();
    }


    public String toString() {
        String result = null;

        Contract c = (Contract)getValue();
        if (c != null)
            result = c.getName();
        else
        if (text != null)
            result = text;
        else
            result = "null";

        return result;
    }


    /**
     * Needs a contract: with a null value, such as after a failed lookup, this throws a
     * NullPointerException.
     */
    public char getCode() {
        return ((Contract)getValue()).getPriceSymbol();
    }


    public Contract getInstrument() {
        return (Contract)getValue();
    }


    public double getPrice(PriceField field) {
        if ( field != null  &&  prices != null )
            return prices[field.ordinal()];
        else
            return Double.NaN;
    }


    protected void setPrice(PriceField field, double price) {
        if (field == null)
            return;
        if (prices != null)
            prices[field.ordinal()] = price;
    }


    protected void setSize(PriceField field, long size) {
        if (field == null)
            return;
        if (sizes != null)
            sizes[field.ordinal()] = size;
    }


    protected void setTimestamp(QuoteSizeField field, long time) {
        if (field == null)
            return;
        if (timestamps != null)
            timestamps[field.ordinal()] = time;
    }


    public boolean isReady() {
        return ready;
    }


    protected void setReady(boolean ready) {
        this.ready = ready;
    }


    /**
     * Only LAST, BID and ASK have series; any other field, or null, gives null.
     */
    public SampleSeries getSeries(PriceField field) {
        SampleSeries s = null;

        if (field == PriceField.LAST)
            s = lastSeries;
        else
        if (field == PriceField.BID)
            s = bidSeries;
        else
        if (field == PriceField.ASK)
            s = askSeries;

        return s;
    }


    // any new value is taken as a contract and resets the quote state
    protected void setValue(Object value) {
        // A value that is not a Contract fails here with a ClassCastException.
        setContract((Contract)value);
    }

}
