/*
 * Parses a quote string of the form price[:quantity[:secondaryQuantity]]. The price may start with
 * a minus sign and end with a non-digit flag: F and P map to a MarketCondition, and the flag is
 * removed before PriceCodec.decodeValue decodes the rest with the given separator. Each parse
 * resets every result first; the getters then return them until the next call.
 */
package CVS.quotes;

import CVS.contract.PriceCodec;

public class ExtendedPriceParser {

    /**
     * Stays null when the price has no recognised trailing flag.
     */
    private MarketCondition marketCondition;
    private double price;
    private long quantity;
    private long secondaryQuantity;

    public ExtendedPriceParser() {
    }

    /**
     * Exceptions are swallowed, so fields parsed before the failure keep their values while the
     * price stays NaN. Example: "-125F:10:3" gives quantity 10, secondary quantity 3, FAST_MARKET,
     * and decodes negative "125". A lone "-" leaves an empty string, charAt(-1) throws, and the
     * price is NaN.
     */
    public void parse(char separator, String value) {
        quantity = 0;
        secondaryQuantity = 0;
        price = Double.NaN;
        marketCondition = null;
        try {
            String priceString = value;
            if (priceString.length() > 0) {
                String quantityString = null;
                String secondaryQuantityString = null;
                int firstIndex = priceString.indexOf(':');
                if (firstIndex >= 0) {
                    // Only the first two colons split the string; "1:2:3:4" puts "3:4" in the
                    // secondary part, whose parse fails after quantity 2 is already set.
                    int secondIndex = priceString.indexOf(':', firstIndex + 1);
                    if (secondIndex >= 0) {
                        quantityString = priceString.substring(firstIndex + 1, secondIndex);
                        secondaryQuantityString = priceString.substring(secondIndex + 1);
                    } else {
                        quantityString = priceString.substring(firstIndex + 1);
                    }
                    priceString = priceString.substring(0, firstIndex);
                }
                if (quantityString != null) {
                    if (quantityString.length() > 0)
                        quantity = Long.parseLong(quantityString);
                }
                if (secondaryQuantityString != null) {
                    if (secondaryQuantityString.length() > 0)
                        secondaryQuantity = Long.parseLong(secondaryQuantityString);
                }
                boolean isNegative = false;
                if (priceString.length() > 0) {
                    if (priceString.charAt(0) == '-') {
                        isNegative = true;
                        priceString = priceString.substring(1);
                    }
                    // a trailing letter flags the market condition
                    char lastSym = priceString.charAt(priceString.length() - 1);
                    // Any other trailing non-digit is removed as well, but leaves the market
                    // condition null.
                    if (!Character.isDigit(lastSym)) {
                        switch (lastSym) {
                            case 'F':
                                marketCondition = MarketCondition.FAST_MARKET;
                                break;
                            case 'P':
                                marketCondition = MarketCondition.PRE_OR_POST_TRADING;
                                break;
                        }
                        priceString = priceString.substring(0, priceString.length() - 1);
                    }
                }
                price = PriceCodec.decodeValue(separator, isNegative, priceString);
            }
        }
        catch (Throwable ex) {}
    }

    public double getPrice() {
        return price;
    }

    public long getQuantity() {
        return quantity;
    }

    public long getSecondaryQuantity() {
        return secondaryQuantity;
    }

    public MarketCondition getMarketCondition() {
        return marketCondition;
    }

}
