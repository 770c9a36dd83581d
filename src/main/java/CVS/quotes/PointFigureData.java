/*
 * Reads one point-and-figure node. A price limit, a timestamp, four box counts and an O/X type
 * come from its attributes, and each child node is a row handed out as a BarMonthPosition. The row
 * count and row access fetch the node's children again on every call. Parse failures are reported
 * and return NaN or 0. The private parseNumber falls back from the price codec to a plain decimal.
 */
package CVS.quotes;

import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class PointFigureData
implements PriceTable {
    private XmlNode node;

    public PointFigureData(XmlQuoteSource quote_source, XmlNode node) {
        if (quote_source == null) 
        {
            throw new NullPointerException();
        }
        this.node = node;
    }

    @Override
    public double getLimitPrice(LimitField limitField) 
    {
        try {
            String s;
            switch (limitField) {
                // Only PRICE_LIMIT is backed by an attribute, lmt; every other field gives NaN.
                case PRICE_LIMIT: {
                    s = "lmt";
                    break;
                }
                default: {
                    return Double.NaN;
                }
            }
            String valueAsText = this.node == null ? null : this.node.getAttribute(s);
            if (valueAsText == null) return Double.NaN;
            return this.parseNumber(valueAsText);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "pf chart bar data - parse double field " + limitField);
        }
        return Double.NaN;
    }

    @Override
    public long getTableLong(TimestampField timestampField) 
    {
        try 
        {
            // A non-timestamp field returns 0 before the node is read.
            if (timestampField != TimestampField.TIMESTAMP) 
            {
                return 0L;
            }
            String k = this.node == null ? null : this.node.getAttribute("ts");
            // A missing ts is still converted, as time 0.
            long l = k == null ? 0L : Long.parseLong(k);
            return ServerTime.getInstance().toGmtMillis(l);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "pf chart bar data - parse long field " + timestampField);
        }
        return 0L;
    }

    @Override
    public int getBoxCount(BoxesField boxesField) 
    {
        try 
        {
            String s;
            switch (boxesField) 
            {
                case BOXES_INV: 
                {
                    s = "inv";
                    break;
                }
                case BOXES_LAST: 
                {
                    s = "c";
                    break;
                }
                case BOXES_LOW: 
                {
                    s = "l";
                    break;
                }
                case BOXES_HIGH: 
                {
                    s = "h";
                    break;
                }
                default: 
                {
                    s = null;
                }
            }
            String valueAsText = this.node == null ? null : this.node.getAttribute(s);
            if (valueAsText == null) return 0;
            // Box counts must be whole numbers. Text such as a decimal makes parseInt throw, which
            // is reported and gives 0.
            return Integer.parseInt(valueAsText);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "pf chart bar data - parse int field " + boxesField);
        }
        return 0;
    }

    @Override
    public OrderType getIndex() {
        String attribute = this.node == null ? null : this.node.getAttribute("type");
        // A missing type code and an unrecognised one both give null; only O and X are mapped.
        if (attribute == null) {
            return null;
        }
        if (attribute.equals("O")) {
            return OrderType.O_TYPE;
        }
        if (attribute.equals("X")) {
            return OrderType.X_TYPE;
        }
        return null;
    }

    // tries the price codec first, then a plain decimal number
    private double parseNumber(String s) {
        double result;
        try {
            result = PriceCodec.parsePrice(s);
            // When the codec returns NaN, the text is parsed as a plain decimal. A throw from
            // either parse is swallowed as NaN without a report, so getLimitPrice's catch never
            // sees it.
            if (Double.isNaN(result)) {
                result = Double.parseDouble(s);
            }
        }
        catch (Throwable t) {
            result = Double.NaN;
        }
        return result;
    }

    @Override
    public int getRowCount() {
        // Children are fetched from the node on each call rather than cached. A null node or a
        // null child list counts as 0 rows.
        Vector vector = this.node == null ? null : this.node.getChildren();
        return vector == null ? 0 : vector.size();
    }

    @Override
    public RangeBounds getRow(int n) 
    {
        BarMonthPosition barMonthPosition = null;
        Vector vector = this.node == null ? null : this.node.getChildren();
        // elementAt throws for an index outside 0..getRowCount()-1, and that exception is not
        // caught. Each call builds a new wrapper with this table as its owner.
        XmlNode xmlNode = vector == null ? null : (XmlNode)vector.elementAt(n);
        if (xmlNode == null) return barMonthPosition;
        barMonthPosition = new BarMonthPosition(this, xmlNode);
        return barMonthPosition;
    }
}
