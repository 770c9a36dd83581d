package CVS.contingencies;

import CVS.quotes.QuoteModel;

/**
 * Snapshot of selected pricing data from a {@link QuoteModel}.
 * <p>
 * Captures and stores the current state of bid, ask, high, low, last, stop, and
 * previous close prices from the associated quote. Derived properties like
 * {@code displayBid} and {@code displayAsk} fall back to more appropriate
 * values based on trading status and available data.
 * </p>
 *
 * <p>
 * This class is useful for comparing or logging price state before or after a
 * quote update.
 * </p>
 */
public class PriceSnapshot {

    /**
     * Bid price from the quote.
     */
    private double bid;

    /**
     * Ask price from the quote.
     */
    private double ask;

    /**
     * High price from the quote.
     */
    private double high;

    /**
     * Low price from the quote.
     */
    private double low;

    /**
     * Last traded price from the quote.
     */
    private double last;

    /**
     * Stop price from the quote.
     */
    private double stop;

    /**
     * Previous close price from the quote.
     */
    private double prevClose;

    /**
     * The preferred bid value to display, with fallback logic.
     */
    private double displayBid;

    /**
     * The preferred ask value to display, with fallback logic.
     */
    private double displayAsk;

    /**
     * Creates a new price snapshot from the given {@link QuoteModel}.
     *
     * @param quote the quote model to extract prices from
     */
    public PriceSnapshot(QuoteModel quote) {
        // The values are read once, so later changes to the quote do not show in this snapshot.
        bid = quote.getValueFor("bd");
        ask = quote.getValueFor("ak");
        high = quote.getValueFor("hg");
        low = quote.getValueFor("lw");
        last = quote.getValueFor("ls");
        stop = quote.getValueFor("st");
        prevClose = quote.getValueFor("ps");
        displayBid = bid;

        // Display bid order: the bid itself, then last while trading or stop when not, then
        // previous close. It stays NaN if every source is NaN.
        if (Double.isNaN(displayBid)) {
            if (quote.isTrading())
                displayBid = last;
            else
                displayBid = stop;
        }

        if (Double.isNaN(displayBid))
            displayBid = prevClose;

        // Ask uses the same fallback chain independently. When bid and ask are both missing, both
        // display values come from the same source.
        displayAsk = ask;

        if (Double.isNaN(displayAsk)) {
            if (quote.isTrading())
                displayAsk = last;
            else
                displayAsk = stop;
        }

        if (Double.isNaN(displayAsk))
            displayAsk = prevClose;
    }

    /**
     * Returns the preferred bid price for display purposes. If the actual bid price
     * is not available, it may fall back to the last traded, stop or previous
     * close price, depending on quote state.
     *
     * @return the display bid price
     */
    public double getDisplayBid() {
        return displayBid;
    }

    /**
     * Returns the preferred ask price for display purposes. If the actual ask price
     * is not available, it may fall back to the last traded, stop or previous
     * close price, depending on quote state.
     *
     * @return the display ask price
     */
    public double getDisplayAsk() {
        return displayAsk;
    }

    /**
     * Returns the bid price at the time of snapshot creation.
     *
     * @return the raw bid price
     */
    public double getBid() {
        return bid;
    }

    /**
     * Returns the ask price at the time of snapshot creation.
     *
     * @return the raw ask price
     */
    public double getAsk() {
        return ask;
    }

    /**
     * Returns the last traded price at the time of snapshot creation.
     *
     * @return the last price
     */
    public double getLast() {
        return last;
    }
}
