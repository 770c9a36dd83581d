/*
 * Splits a quote string of the form price[:quantity] into a price and a quantity, strips a leading
 * minus sign and passes the rest to PriceCodec.decodeValue with the given separator. Call parse
 * first; the getters return the last parse's results.
 */
package CVS.quotes;

import CVS.contract.PriceCodec;

public class BasicPriceParser {

    private double price;
    private long quantity;

    public BasicPriceParser() {
    }

    /**
     * Both results are reset first, so for empty input, null input or any exception, the price
     * stays NaN. For example "12:5" sets quantity 5 and decodes "12"; "12:" leaves quantity 0.
     */
    public void parse(char separator, String value) {
        quantity = 0;
        price = Double.NaN;
        try {
            String priceString = value;
            if (priceString.length() > 0) {
                String quantityString = null;
                int index = priceString.indexOf(':');
                if (index >= 0) {
                    quantityString = priceString.substring(index + 1);
                    priceString = priceString.substring(0, index);
                }
                if (quantityString != null) {
                    if (quantityString.length() > 0)
                        quantity = Long.parseLong(quantityString);
                }
                boolean isNegative = false;
                if (priceString.length() > 0) {
                    if (priceString.charAt(0) == '-') {
                        isNegative = true;
                        priceString = priceString.substring(1);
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

}
