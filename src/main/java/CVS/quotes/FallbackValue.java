/*
 * A time value that reports its own time stamp when the quote model deems it positive, otherwise
 * the primary's stamp, otherwise the alternate's. When only the two inner stamps are positive, the
 * text joins both as "primary - alternate".
 */
package CVS.quotes;

import java.util.Objects;

/**
 * A {@link TimeValue} that falls back to two other values when its own
 * time stamp is not available.
 *
 */
public class FallbackValue extends TimeValue {
    private TimeValue primary, fallback;
    final QuoteModel quote;

    public FallbackValue(QuoteModel quote, TimeValue primary, TimeValue alternate) { 
        super(quote);
        Objects.requireNonNull(quote);
        this.quote = quote;
        this.primary = primary;
        this.fallback = alternate;
        }

    @Override
    public long getTimestamp() { 
        if ( quote.isPositive(super.getTimestamp()) )
            return super.getTimestamp();
        if ( quote.isPositive(primary.getTimestamp()) )
            return primary.getTimestamp();

        return fallback.getTimestamp();
        }

    @Override
    public String getText() {
        if ( quote.isPositive(super.getTimestamp()) ) 
            return super.getText();
        // Reached only when the own stamp is not positive; a non-positive primary goes straight to
        // the alternate's text, whatever that holds.
        if ( !quote.isPositive(primary.getTimestamp()) )  
            return fallback.getText();
        if ( !quote.isPositive(fallback.getTimestamp()) ) 
            return primary.getText();

        return primary.getText() + " - " + fallback.getText();
        }
    }
