/*
 * Splits a price string into a double, decoded by PriceCodec, and an optional trailing long. The
 * results stay in fields until the next parse call, so getValue and getExtra describe only the
 * most recent input.
 */
package CVS.quotes;

import CVS.contract.PriceCodec;

class ValueParser {
    private double value;
    private long extra;

    ValueParser(QuoteBase owner) {
    }

    // Input has the form "[-]price[:extra]".
    public void parse(char separator, String price) {
        // Both results are reset first, so an empty string gives NaN with an extra of 0.
        this.extra = 0L;
        this.value = Double.NaN;
        if (price.length() > 0) {
            int pos;
            boolean neg = false;
            if (price.startsWith("-")) {
                neg = true;
                price = price.substring(1);
            }
            // For "-12.5:300", the sign is removed and neg is set, the extra becomes 300, and
            // "12.5" is decoded. If the text after the separator is not a number, the extra stays
            // 0, but the price is still cut off at the separator.
            if ((pos = price.indexOf(58)) >= 0) {
                try {
                    this.extra = Long.parseLong(price.substring(pos + 1));
                }
                catch (Throwable numberError) {
                    // empty catch block
                }
                price = price.substring(0, pos);
            }
            this.value = PriceCodec.decodeValue(separator, neg, price);
        }
    }

    public double getValue() {
        return this.value;
    }

    public long getExtra() {
        return this.extra;
    }
}
