/*
 * Wraps one row node of a point-and-figure table and reads two integer attributes from it as range
 * bounds: "val" for the low bound and "month" for the high bound. Each getter returns 0 when its
 * attribute is absent, and reports a parse failure before returning 0.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class BarMonthPosition
implements RangeBounds {
    private XmlNode node;

    public BarMonthPosition(PointFigureData owner, XmlNode node) {
        // A null owner fails at once. A null node is accepted; the getters then report the
        // resulting exception and return 0.
        if (owner == null) 
        {
            throw new NullPointerException();
        }
        this.node = node;
    }

    @Override
    public int getLow() 
    {
        try 
        {
            String fieldFromXmlNode = this.node.getAttribute("val");
            if (fieldFromXmlNode != null) return Integer.parseInt(fieldFromXmlNode);
            return 0;
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "parse month position in bar");
        }
        return 0;
    }

    @Override
    public int getHigh() 
    {
        try 
        {
            String fieldFromXmlNode = this.node.getAttribute("month");
            if (fieldFromXmlNode != null) return Integer.parseInt(fieldFromXmlNode);
            return 0;
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "parse calendar month");
        }
        return 0;
    }
}
