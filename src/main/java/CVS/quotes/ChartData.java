/*
 * Reads a chart node whose child nodes are bars and hands each one out as a ChartBarData that
 * shares the chart's owner. A price parser is built once from the chart's version and PFI
 * attributes. It is reused for every bar that has no PFI attribute of its own. After release()
 * drops the node and the bars, the bar count and the delay counts read as 0.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class ChartData
extends LifecycleObject
implements ReportBarReader {
    private XmlNode node;
    private Vector<XmlNode> bars;
    private PriceParser2 parser;
    final XmlQuoteSource owner;

    public ChartData(XmlQuoteSource xmlQuoteSource, XmlNode xmlNode) {
        if (xmlQuoteSource == null) 
        {
            throw new NullPointerException();
        }
        this.owner = xmlQuoteSource;
        this.node = xmlNode;
        // With no node, bars and parser stay null, so the chart reports zero bars.
        if (xmlNode == null) 
        {
            return;
        }
        this.bars = xmlNode.getChildren();
        String attribute = xmlNode.getAttribute("version");
        String attribute2 = xmlNode.getAttribute("PFI");
        this.parser = new PriceParser2(attribute, attribute2);
    }

    @Override
    public void release() 
    {
        if (this.isReleased2()) 
        {
            return;
        }
        this.bars = null;
        this.node = null;
        super.release();
    }

    @Override
    public int getDelayedCount(DelayField d) 
    {
        try 
        {
            String s;
            switch (d) 
            {
                case MINUTES_OF_DELAY: 
                {
                    s = "delayMinutes";
                    break;
                }
                case TRADES_IN_LAST_SECOND: 
                {
                    s = "nTradesLastSec";
                    break;
                }
                default: 
                {
                    s = null;
                }
            }
            String valueAsText = this.node == null ? null : this.node.getAttribute(s);
            // A missing attribute gives 0. Non-numeric text throws, is reported, and also gives 0.
            if (valueAsText == null) return 0;
            return Integer.parseInt(valueAsText);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "chart data - parse int field " + d);
        }
        return 0;
    }

    @Override
    public int getBarCount() {
        return this.bars == null ? 0 : this.bars.size();
    }

    @Override
    public DailyBarRecord getBarRecord(int n) 
    {
        ChartBarData chartBarData = null;
        // elementAt throws for an index outside 0..getBarCount()-1, and that exception is not
        // caught here.
        XmlNode xmlNode = this.bars == null ? null : this.bars.elementAt(n);
        if (xmlNode == null) return chartBarData;
        PriceParser2 priceParser2 = this.parser;
        // a bar with its own PFI attribute gets a parser built for it
        String attribute = xmlNode.getAttribute("PFI");
        // The per-bar parser combines the chart's version with the bar's own PFI, so bars in one
        // chart may decode prices differently.
        if (attribute != null && this.node != null) 
        {
            String version = this.node.getAttribute("version");
            priceParser2 = new PriceParser2(version, attribute);
        }
        chartBarData = new ChartBarData(this.owner, xmlNode, priceParser2);
        return chartBarData;
    }
}
