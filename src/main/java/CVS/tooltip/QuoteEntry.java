/*
 * Stores, for one quote, the last estimated bid and ask and a lazily created pricing context per
 * side. The values start as NaN, meaning no estimate yet, and the same context object is returned
 * on every call, so pricing state carries over between timer ticks.
 */
package CVS.tooltip;

class QuoteEntry {
    private EstimationSource quote;
    private double bidValue, askValue;
    private QuoteContext bidContext;
    private QuoteContext askContext;

    public QuoteEntry(EstimationSource quote) {
        this.quote=quote;
        this.askValue=Double.NaN;
        this.bidValue=Double.NaN;
    }

    public EstimationSource getQuote() { return quote; }

    public double getValue(Side side) {
        if (side==Side.BID) {
            return bidValue;
        } else if (side==Side.ASK) {
            return askValue;
        }
        // Only reached for a null side, which has no stored value.
        return Double.NaN;
    }

    public void setValue(Side side, double value) {
        if (side==Side.BID) {
            bidValue=value;
        }
        if (side==Side.ASK) {
            askValue=value;
        }
    }

    public QuoteContext getContext(Side side) {
        if (side==Side.BID) {
            if (bidContext==null) bidContext=new QuoteContext(quote, side);
            return bidContext;
        }
        if (side==Side.ASK) {
            if (askContext==null) askContext=new QuoteContext(quote, side);
            return askContext;
        }
        // A null side gets no context.
        return null;
    }

}
