package CVS.order.session;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.contract.ContractNumberField;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.contract.Contract;

/**
 * A price editor for an underlying price. When the editor has no value yet,
 * stepping up or down first loads the price of the contract from its quote
 * in the background.
 */
public class UnderlyingPriceEditor extends ContractNumberField {

    private double underlyingPrice;
    private final Overlay loadingOverlay = Watermarks.createTextWithColor(Messages.getMessage("General", "loading_message"), getForeground());
    // The overlay LoadUnderlyingTask shows while it loads; null shows none.
    Overlay loadingLabel = loadingOverlay;


    /**
     * 
     * @param id
     *            Id of the editor
     */
    public UnderlyingPriceEditor(String id) {
        super(id);
    }

    @Override
    public void setContract(Contract contract) {
        super.setContract(contract);
    }

    /**
     * Whether the loading overlay shows while the underlying price is loaded.
     */
    public void setLoadingVisible(boolean visible) {
        loadingLabel = visible ? loadingOverlay : null;
    }

    @Override
    public void increaseValue() {
        // A NaN value means the editor is empty, so the step waits for the background load; the
        // task then steps through superIncreaseValue.
        if (Double.isNaN(getValue())) {
            new LoadUnderlyingTask(this, true).runWorkOnThread();
        } else {
            super.increaseValue();

        }
    }

    @Override
    public void decreaseValue() {
        if (Double.isNaN(getValue())) {
            new LoadUnderlyingTask(this, false).runWorkOnThread();
        } else {
            super.decreaseValue();
        }
    }

    @Override
    protected double increment(double value) {
        // Stepping from an empty value lands on the loaded underlying price instead of stepping
        // from it.
        if (Double.isNaN(value)) {
            return underlyingPrice;
        }
        return super.increment(value);
    }

    @Override
    protected double decrement(double value) {
        if (Double.isNaN(value)) {
            return underlyingPrice;
        }
        return super.decrement(value);
    }

    /**
     * Called from LoadUnderlyingTask.doWork; sets underlyingPrice, which increment and decrement
     * return when the editor is empty.
     */
    final void initComponents() {

        Contract cp =getContract();
        
        if (cp == null) {
            return;
        }
        // Reset first so an empty quote or a failed lookup leaves NaN rather than the price of an
        // earlier contract. With no contract the previous value is kept, 0 before any load.
        underlyingPrice = Double.NaN;

        try {
            var handler = ServiceLocator.getInstance().getQuoteHandler();
            QuoteModel quote = handler.findQuote(cp, BidAskMode.NO_BID_ASK);
            if (quote != null) {
                // Trading quotes use "ls" and other quotes "st"; if that value is not a number,
                // "ps" is tried.
                if (quote.isTrading())
                    underlyingPrice = quote.getValueFor("ls");
                else
                    underlyingPrice = quote.getValueFor("st");

                if (!quote.isNumber(underlyingPrice)) {
                    underlyingPrice = quote.getValueFor("ps");
                }

            }

        } catch (Throwable t) {
            // Errors are reported and swallowed, so doWork returns normally and the price stays
            // NaN.
            ErrorReporter.report(t,getClass(),"Price Editor - get underlying price for editor");
        }

    }

    // Steps the value up without loading the underlying price first.
    void superIncreaseValue() {
        super.increaseValue();
    }

    // Steps the value down without loading the underlying price first.
    void superDecreaseValue() {
        super.decreaseValue();
    }
  
}
