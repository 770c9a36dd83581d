/*
 * Contract clone of the "Math" kind whose rate code and rate value persist per symbol in a static
 * Hashtable. The package constructor first looks up any stored override and passes it, or the
 * caller's values, to the private constructor, which fills ContractClone's repeated symbol, rate
 * and money slots. Each later setRate call writes the new rate back through
 * PriceCodec.formatPrice, so the next instance built for the same symbol starts from it.
 */
package CVS.contract;

import java.util.Hashtable;

    /**
     * Contract of the "Math" kind whose rate settings
     * are remembered for each symbol.
     */
public class MathParamCache extends ContractClone
{
    /**
     * Maps a symbol to its PriceCodec-formatted rate; stays null until the first storeOverride.
     */
    private static Hashtable cache;
    
    MathParamCache (String symbol, String name, String description, char rateincr, double rate, QuoteMode quot, QuoteMode quot2, long firstId, boolean firstFlag, boolean secondFlag, BookTypeSet bookTypes, byte kind, String text, Money money, long secondId, String extra)
        {
        // The lookups run before the object exists, which is why they are static; a symbol with no
        // stored entry keeps the given rateincr and rate.
        this(symbol, name, description, lookupChar(symbol, rateincr), lookupDouble(symbol, rate), quot, quot2, firstId, firstFlag, secondFlag, bookTypes, kind, text, money, secondId, extra, true);

        }
    private MathParamCache (String symbol, String name, String description, char rateincr, double rate, QuoteMode quot, QuoteMode quot2, long firstId, boolean firstFlag, boolean secondFlag, BookTypeSet bookTypes, byte kind, String text, Money money, long secondId, String extra, boolean resolved)
        {
        super(symbol, symbol, symbol, name, description, "Math", symbol, symbol, symbol, rateincr, rateincr, rateincr, rate, rate, rate, quot, quot2, firstId, firstFlag, secondFlag, bookTypes, kind, text, money, money, secondId, extra, null);
       
        }

    @Override
    public void setRate (char code, double value) {
        // The parent is updated first and then the value is remembered under this contract's
        // symbol for later instances.
        super.setRate(code, value);
        storeOverride(getSymbol(), code, value);
    }

    private static char lookupChar(String symbol, char fallback) {
        char rate = lookupCode(symbol);
        // A blank code marks "nothing stored": a missing cache, a missing entry or a read failure
        // all produce it.
        return (rate == ' ') ? fallback : rate;
    }

    private static double lookupDouble(String symbol, double fallback) {
        char rate = lookupCode(symbol);
        double rate1 = lookupNumeric(symbol);
        // When the stored text has a code but no parsable price, the unit of that code stands in;
        // with no stored code the caller's fallback wins in both steps.
        if (Double.isNaN(rate1)) rate1 = (rate == ' ') ? fallback : PriceCodec.getUnit(rate);
        double value = ((rate == ' ') ? fallback : rate1);
        return value;
    }

    private static char lookupCode(String symbol) {
        try {
            if (cache == null) return ' ';
            String stored = (String) cache.get(symbol);
            return PriceCodec.readCode(stored);
        } catch (Throwable ignore) {
            return ' ';
        }
    }

    private static double lookupNumeric(String symbol) {
        try {
            if (cache == null) return Double.NaN;
            String stored = (String) cache.get(symbol);
            return PriceCodec.parsePrice(stored);
        } catch (Throwable ignore) {
            return Double.NaN;
        }
    }

    private static void storeOverride(String symbol, char rate, double rateValue) {
        // A blank code is never stored, so it cannot later hide the caller's values.
        if (rate == ' ') return;
        if (cache == null) cache = new Hashtable<>();
        cache.put(symbol, PriceCodec.formatPrice(rate, rateValue));
    }
}
