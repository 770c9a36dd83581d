/*
 * Price arithmetic on tick grids: snapping a price to a quote's format scale, and comparing two
 * prices by whole units.
 */
package CVS.priceselector;

import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;

class PriceMath {
    public static double roundToTick(QuoteModel quote, double price) {
        double tick = quote == null ? Double.NaN : quote.getFormatScale();
        if (!Double.isNaN(tick) && !Double.isNaN(price)) {
            // Example: tick 0.5 and price 10.3 give 20.6, which rounds to 21, so the result is
            // 10.5; a null quote or NaN leaves the price as passed.
            price = (double)((int)Math.round(price / tick)) * tick;
        }

        return price;
    }

    public static int comparePrices(char format, double p1, double p2) {
        double unit = PriceCodec.getUnit(format);
        // Comparing rounded unit counts treats near-equal doubles as equal, e.g. unit 0.25 turns
        // both 10.1 and 10.05 into 40, giving 0.
        int ticks1 = (int)Math.round(p1 / unit);
        int ticks2 = (int)Math.round(p2 / unit);
        if (ticks1 < ticks2) {
            return -1;
        } else {
            return ticks1 > ticks2 ? 1 : 0;
        }
    }
}
