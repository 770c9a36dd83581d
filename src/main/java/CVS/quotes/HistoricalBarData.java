/*
 * Reads one historical quote node. Eight price fields map to two-letter attributes and are decoded
 * by parseNumber. Timestamp, volume and open interest are read as longs, and the timestamp is
 * taken from ts and passed through the server time conversion. A missing price comes back as NaN
 * and a missing long as 0; other failures are reported and give the same defaults.
 */
package CVS.quotes;

import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class HistoricalBarData
implements QuoteAccessor {
    private XmlNode node;

    /**
     * A null source fails at construction. A null node is accepted: price reads then give NaN,
     * volume reads give 0, and the timestamp becomes the conversion of 0.
     */
    public HistoricalBarData(XmlQuoteSource quote_source, XmlNode node) {
        if (quote_source == null) 
        {
            throw new NullPointerException();
        }
        this.node = node;
    }

    @Override
    public double getQuotePrice(QuotePriceField quotePriceField) 
    {
        try 
        {
            String s;
            switch (quotePriceField) {
                case PRICE_LOW: {
                    s = "lw";
                    break;
                }
                case PRICE_HIGH: {
                    s = "hg";
                    break;
                }
                case PRICE_OPEN1: {
                    s = "o1";
                    break;
                }
                case PRICE_OPEN2: {
                    s = "o2";
                    break;
                }
                case PRICE_CLOSE1: {
                    s = "c1";
                    break;
                }
                case PRICE_CLOSE2: {
                    s = "c2";
                    break;
                }
                case PRICE_SETTLEMENT: {
                    s = "st";
                    break;
                }
                case PRICE_PREV_SETTLEMENT: {
                    s = "ps";
                    break;
                }
                default: {
                    return Double.NaN;
                }
            }
            String valueAsText = this.node == null ? null : this.node.getAttribute(s);
            // A missing attribute gives NaN without a report. parseNumber never throws, so the
            // catch below only sees failures from the switch or the node.
            if (valueAsText == null) return Double.NaN;
            return this.parseNumber(valueAsText);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "historical data - parse double field " + quotePriceField);
        }
        return Double.NaN;
    }

    @Override
    public long getQuoteLong(QuoteVolumeField quoteVolumeField) 
    {
        try 
        {
            if (quoteVolumeField == QuoteVolumeField.TIMESTAMP) 
            {
                String k = this.node == null ? null : this.node.getAttribute("ts");
                // A missing ts is treated as time 0 and is still converted.
                long l = k == null ? 0L : Long.parseLong(k);
                return ServerTime.getInstance().toGmtMillis(l);
            }
            String s;
            switch (quoteVolumeField) 
            {
                case VOLUME: 
                {
                    s = "v";
                    break;
                }
                case OPEN_INTEREST: 
                {
                    s = "oi";
                    break;
                }
                default: 
                {
                    s = null;
                }
            }
            String valueAsText = this.node == null ? null : this.node.getAttribute(s);
            // An absent attribute gives 0. Non-numeric text makes parseLong throw, which is
            // reported and also gives 0.
            if (valueAsText == null) return 0L;
            return Long.parseLong(valueAsText);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "historical data - parse long field " + quoteVolumeField);
        }
        return 0L;
    }

    // tries the price codec first, then a plain decimal number
    private double parseNumber(String s) {
        double result;
        try {
            result = PriceCodec.parsePrice(s);
            // Text the codec cannot read as a price comes back as NaN and gets a second try as a
            // plain decimal. If either parse throws, the catch turns it into NaN silently, with no
            // report.
            if (Double.isNaN(result)) {
                result = Double.parseDouble(s);
            }
        }
        catch (Throwable t) {
            result = Double.NaN;
        }
        return result;
    }
}
