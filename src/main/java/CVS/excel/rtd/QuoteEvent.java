/*
 * Represents one subscribed field of one symbol from one source, carrying its declared ValueKind
 * and its latest value, which is null until the first setValue. setValue is package-private: it
 * stores the value and then calls the listener synchronously on the caller's thread. After detach,
 * values are still stored but nobody is notified.
 */
package CVS.excel.rtd;

public class QuoteEvent {
    private QuoteListener listener;
    private FeedSource source;
    private String symbol;
    private QuoteField field;
    private ValueKind type;
    private QuoteValue value;

    public QuoteEvent(FeedSource feedSource, String symbol, QuoteField quoteField, ValueKind valueKind, QuoteListener quoteListener) {
        this.listener = quoteListener;
        this.source = feedSource;
        this.symbol = symbol;
        this.field = quoteField;
        this.type = valueKind;
        this.value = null;
    }

    public void detach() {
        this.listener = null;
    }

    public FeedSource getSource() {
        return this.source;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public QuoteField getField() {
        return this.field;
    }

    public ValueKind getType() {
        return this.type;
    }

    public QuoteValue getValue() {
        return this.value;
    }

    void setValue(QuoteValue source) {
        this.value = source;
        // A local copy, so that a concurrent detach cannot null the listener between the check and
        // the call.
        QuoteListener listener = this.listener;
        if (listener != null) {
            listener.onQuoteUpdate(this);
        }
    }
}
