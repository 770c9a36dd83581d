/*
 * A numeric cell that reports its own value when the quote model deems it a number, otherwise the
 * primary cell's value, otherwise the alternate's. Text follows a similar order. When only the two
 * inner cells hold numbers, their texts are joined as a range "primary - alternate". Copying from
 * another instance copies both inner cells, and also the own value when the source's own value is
 * valid.
 */
package CVS.quotes;

import java.util.Objects;

/**
 * A {@link NumericCell} that falls back to two other cells when its own value
 * is not a number.
 *
 */
public class FallbackQuote extends NumericCell {
    private NumericCell primary, fallback;
    final QuoteModel quote;

    public FallbackQuote(QuoteModel quote, NumericCell primary, NumericCell alternate) { 
        super(quote);
        Objects.requireNonNull(quote);
        
        this.quote = quote;
        this.primary = primary;
        this.fallback = alternate;
        }

    private double primaryValue() { return super.getValue(); }

    @Override
    public double getValue() { 
        if (quote.isNumber(primaryValue())) return primaryValue();
        if (quote.isNumber(primary.getValue())) return primary.getValue();

        return fallback.getValue();
        }

    private boolean primaryValid() { return super.isValid(); }

    @Override
    public boolean isValid() { 
        return primaryValid() || primary.isValid() || fallback.isValid();
        }

    private String primaryLabel() { return super.getText(); }

    @Override
    public String getText() { 
        // Own text wins whenever the own value is valid, without a number test. The range form
        // appears only when both inner cells hold numbers.
        if (primaryValid()) return primaryLabel();
        if (!quote.isNumber(primary.getValue())) return fallback.getText();
        if (!quote.isNumber(fallback.getValue())) return primary.getText();

        return primary.getText() + " - " + fallback.getText();
        }

    private void copyFromSuper(NumericCell c) { super.copyFrom(c); }

    @Override
    public void copyFrom(NumericCell source) { 
        try {
            // A source of another type makes this cast throw, so the catch copies only the
            // inherited value.
            FallbackQuote vwap = (FallbackQuote) source;
            primary.copyFrom(vwap.primary);
            fallback.copyFrom(vwap.fallback);

            if (vwap.primaryValid())
                copyFromSuper(vwap);
            }
        catch (Throwable e) {
            copyFromSuper(source);
            }
        }
    }
