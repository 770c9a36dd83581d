/*
 * Security subclass that keeps one static cache of rate code and value per symbol, so a rate set
 * on one Instrument is reused by later Instruments with the same symbol. The package-private
 * constructor reads the cache first, then the private one fills every symbol and name slot of
 * Security with the symbol, all three code and value pairs with the rate, industry with
 * "Strategy", and both price and fee with the given price. setRate writes through to the cache,
 * whose entries are strings encoded and decoded by PriceCodec.
 */
package CVS.contract;

import java.util.Hashtable;

public class Instrument extends Security {
    /**
     * Shared by all instances and keyed by symbol; null until the first store.
     */
    private static Hashtable cache = null;
    
    Instrument(String pSymbol, String pExchangeCode, String pNameShort, char pRate, double pValue, QuoteMode pQuoteFeed, QuoteMode pTradeFeed, long pTimestamp, boolean pA, boolean pH, BookTypeSet pS, byte pP, String pIndustry, Money price, long updateTime, String note) {
        // getRate and getValue are static because they run before the superclass constructor
        // exists.
        this(pSymbol, pExchangeCode, pNameShort, getRate(pSymbol, pRate), getValue(pSymbol, pValue), pQuoteFeed, pTradeFeed, pTimestamp, pA, pH, pS, pP, pIndustry, price, updateTime, note, true);
    }

    private Instrument(String pSymbol, String pExchangeCode, String pNameShort, char pRate, double pValue, QuoteMode pQuoteFeed, QuoteMode pTradeFeed, long pTimestamp, boolean pA, boolean pH, BookTypeSet pS, byte pP, String pIndustry, Money price, long updateTime, String note, boolean placeHolderForDistinctSignature) {
        super(pSymbol, pSymbol, pSymbol, pExchangeCode, pNameShort, "Strategy", pSymbol, pSymbol, pSymbol, pRate, pRate, pRate, pValue, pValue, pValue, pQuoteFeed, pTradeFeed, pTimestamp, pA, pH, pS, pP, pIndustry, price, price, updateTime, note, null, null);
    }

    @Override
    public Object clone() {
        // Goes through the cache-reading constructor, so the copy takes the cached rate for its
        // symbol when one exists; getNameDefault and getShortCode return the exchangeCode and
        // category fields, which land back in the same slots.
        return new Instrument(this.getSymbol(), this.getNameDefault(), this.getNameShort(), this.getRateCode(), this.getRateValue(), this.getQuoteFeed(), this.getTradeFeed(), this.getTimestamp(), this.isActive(), this.isHalted(), this.getSource(), this.getPrecision(),
                this.getShortCode(), this.getPrice(), this.getUpdateTime(), this.getNote());
    }

    @Override
    public void setRate(char pRate, double pValue) {
        super.setRate(pRate, pValue);
        // Caching after the superclass call keeps cache and fields in step for later clones and
        // new Instruments.
        store(getSymbol(), pRate, pValue);
    }


    private static char getRate(String key, char rate) {
        char cached = cachedCode(key);
        return (cached == ' ') ? rate : cached;
    }

    private static double getValue(String key, double value) {
        char rateCode = cachedCode(key);
        double cachedVal = cachedValue(key);
        if (Double.isNaN(cachedVal)) {
            // A cached non-blank code with an unparsable price falls back to that code's unit;
            // with no cached code the passed value is returned unchanged.
            cachedVal = (rateCode == ' ') ? value : PriceCodec.getUnit(rateCode);
        }
        return (rateCode == ' ') ? value : cachedVal;
    }

    private static char cachedCode(String symbol) {
        try {
            // Any exception while reading, such as a null symbol key in the Hashtable, counts as
            // the blank code, meaning nothing is cached.
            return (cache == null) ? ' ' : PriceCodec.readCode((String) cache.get(symbol));
        } catch (Throwable ignored) {
            return ' ';
        }
    }

    private static double cachedValue(String symbol) {
        try {
            return (cache == null) ? Double.NaN : PriceCodec.parsePrice((String) cache.get(symbol));
        } catch (Throwable ignored) {
            return Double.NaN;
        }
    }

    private static void store(String symbol, char rate, double val) {
        // A blank code is never cached and leaves any existing entry for the symbol in place.
        if (rate == ' ') return;
        if (cache == null) cache = new Hashtable();
        cache.put(symbol, PriceCodec.formatPrice(rate, val));
    }
}
