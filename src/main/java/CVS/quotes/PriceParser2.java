/*
 * Parses price strings by a format version and separator taken from XML attributes. V2 goes
 * through an ExtendedPriceParser and V1 through PriceCodec.parsePrice. Whenever decoding gives
 * NaN, it falls back to Double.parseDouble.
 */
package CVS.quotes;

import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;

class PriceParser2 {

    private char separator;
    private PriceFormatVersion version;
    private ExtendedPriceParser parser;

    /**
     * The separator defaults to a space when the attribute is null or empty. The parser is built
     * only for V2, so its presence is what selects V2 in parsePrice.
     */
    public PriceParser2(String pfiAttribute, String separatorAttribute) {
        if ((separatorAttribute != null) && (separatorAttribute.length() > 0))
            separator = separatorAttribute.charAt(0);
        else
            separator = ' ';
        version = PriceFormatVersion.V1;
        if ((pfiAttribute != null) && pfiAttribute.equals("2.0"))
            version = PriceFormatVersion.V2;
        if (version == PriceFormatVersion.V2)
            parser = new ExtendedPriceParser();
    }

    public double parsePrice(String value) {
        double price = Double.NaN;
        try {
            if ((value != null) && (value.length() > 0)) {
                if (parser != null) {
                    // The parser keeps results in fields between parse and getPrice, so the lock
                    // stops concurrent calls from reading each other's results.
                    synchronized (parser) {
                        parser.parse(separator, value);
                        price = parser.getPrice();
                    }
                } else {
                    price = PriceCodec.parsePrice(value);
                }
                // Example: a string that decodes to NaN but reads as "1.5" returns 1.5. If the
                // fallback throws, the error is reported and NaN is returned; null or empty input
                // returns NaN without a report.
                if (Double.isNaN(price))
                    price = Double.parseDouble(value);
            } else {
                return price;
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Prices - parse price: " + value);
        }
        return price;
    }

}
