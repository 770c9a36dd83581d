/*
 * Exposes one chart bar node as a daily bar record. Prices come from the single-letter attributes
 * o, h, l and c and are decoded by the price parser the enclosing chart supplies. Timestamp,
 * volume and count are read as longs, and the timestamp is passed through the server time
 * conversion. Rollover text and trading status come straight from attribute values. Failures are
 * reported and turned into NaN, 0 or null rather than thrown.
 */
package CVS.quotes;

import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class ChartBarData
implements DailyBarRecord {
    private XmlNode node;
    /**
     * ChartData supplies this for each bar; it is either the chart's shared parser or one built
     * for this bar's own PFI attribute.
     */
    private PriceParser2 parser;

    public ChartBarData(XmlQuoteSource quote_source, XmlNode node, PriceParser2 parser) {
        if (quote_source == null) 
        {
            throw new NullPointerException();
        }
        this.node = node;
        this.parser = parser;
    }

    @Override
    public double getPrice(PriceField2 priceField2) 
    {
        // NaN is returned whenever the field has no key, the parser or node is absent, or parsing
        // throws. A null field makes the switch itself throw, and the catch reports that.
        double result = Double.NaN;
        try 
        {
            String key = null;
            switch (priceField2) 
            {
                case PRICE_OPEN: 
                {
                    key = "o";
                    break;
                }
                case PRICE_HIGH: 
                {
                    key = "h";
                    break;
                }
                case PRICE_LOW: 
                {
                    key = "l";
                    break;
                }
                case PRICE_CLOSE: 
                {
                    key = "c";
                    break;
                }
            }
            if (this.parser == null) return result;
            if (this.node == null) return result;
            if (key == null) return result;
            String data = this.node.getAttribute(key);
            result = this.parser.parsePrice(data);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "chart bar data - parse double field " + priceField2);
        }
        return result;
    }

    @Override
    public long getBarLong(BarField barField) 
    {
        try 
        {
            if (barField == BarField.TIMESTAMP) 
            {
                String fieldFromXmlNode = this.node == null ? null : this.node.getAttribute("t");
                // A missing t attribute is treated as server time 0 and is still converted, rather
                // than returning 0 directly.
                long l = fieldFromXmlNode == null ? 0L : Long.parseLong(fieldFromXmlNode);
                return ServerTime.getInstance().toGmtMillis(l);
            }
            String key = null;
            switch (barField) 
            {
                case VOLUME: 
                {
                    key = "v";
                    break;
                }
                case COUNT: 
                {
                    key = "n";
                    break;
                }
            }
            String data = this.node == null ? null : this.node.getAttribute(key);
            // An absent attribute gives 0. Non-numeric text makes parseLong throw, which is
            // reported and also gives 0.
            if (data == null) return 0L;
            return Long.parseLong(data);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "chart bar data - parse long field " + barField);
        }
        return 0L;
    }

    @Override
    public DateTime getTradingDate(TradingDateField tradingDateField) {
        return null;
    }

    @Override
    public String getRolloverData(RolloverField rolloverField) 
    {
        try 
        {
            // Only the ROLLOVER_DATA field is backed by the m attribute; every other field yields
            // null.
            if (rolloverField != RolloverField.ROLLOVER_DATA) return null;
            String rolloverData = this.node == null ? null : this.node.getAttribute("m");
            return rolloverData;
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "chart bar data - fetch the text field " + rolloverField);
        }
        return null;
    }

    @Override
    public TradingStatus2 getTradingStatus() {
        String info = this.node == null ? null : this.node.getAttribute("info");
        if (info == null) {
            return null;
        }
        // A code other than S, T or H maps to null, the same as a missing attribute, rather than
        // to a default status.
        if (info.equals("S")) {
            return TradingStatus2.SETTLED;
        }
        if (info.equals("T")) {
            return TradingStatus2.TRADING;
        }
        if (info.equals("H")) {
            return TradingStatus2.SUSPENDED;
        }
        return null;
    }
}
