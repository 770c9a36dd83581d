/*
 * Holds a list of report nodes and, on request, wraps one in a new CotBarData bound to the same
 * source. release() clears the list, after which the block count is 0.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

import java.util.Vector;

class CotBarList
extends LifecycleObject
implements ReportBlockReader {
    final XmlQuoteSource owner;
    private Vector<XmlNode> items;

    public CotBarList(XmlQuoteSource xmlQuoteSource, Vector<XmlNode> vector) {
        if (xmlQuoteSource == null) 
        {
            throw new NullPointerException();
        }
        this.owner = xmlQuoteSource;
        this.items = vector;
    }

    @Override
    public void release() 
    {
        if (this.isReleased2()) 
        {
            return;
        }
        this.items = null;
        super.release();
    }

    @Override
    public int getBlockCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public ReportCounter getReportBlock(int n) {
        // Each call makes a new wrapper. An index outside 0..getBlockCount()-1 makes elementAt
        // throw, while after release this returns null for any index.
        XmlNode xmlNode = this.items == null ? null : this.items.elementAt(n);
        return xmlNode == null ? null : new CotBarData(this.owner, xmlNode);
    }
}
