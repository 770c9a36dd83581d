/*
 * Exposes a point-and-figure XML node as an IntervalSource. The node's children are the items,
 * each returned as a new PointFigureData bound to the owning XmlQuoteSource, and the delay count
 * comes from a node attribute.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class PfChartData extends LifecycleObject implements IntervalSource
{
  final XmlQuoteSource owner;

  private XmlNode source;
  private Vector items;

  public PfChartData(XmlQuoteSource theSource, XmlNode theNode)
  {
    if (theSource == null)
      throw new NullPointerException();

    owner = theSource;

    source = theNode;
    items = (source == null)? null: source.getChildren();
  }

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    items = null;
    source = null;

    super.release();
  }

  @Override
  public int countOf(DelayUnit theUnit)
  {
    try
    {
      String attrName = null;

      switch (theUnit)
      {
        case MINUTES_OF_DELAY:
          attrName = "delayMinutes";
          break;
      }

      String text = (source == null)? null: source.getAttribute(attrName);
      return (text == null)? 0: Integer.parseInt(text);
    }
    catch (Throwable theException)
    {
      ErrorReporter.report(theException, getClass(), "pf chart data - parse int field "+theUnit);
      return 0;
    }
  }

  @Override
  public int size()
  {
    // After release, or with a null node, there are no items.
    return (items == null)? 0: items.size();
  }

  @Override
  public PriceTable get(int theIndex)
  {
    // Each call builds a fresh wrapper. An index outside the children list makes Vector.elementAt
    // throw.
    XmlNode node = (items == null)? null: (XmlNode)items.elementAt(theIndex);
    return (node == null)? null: new PointFigureData(owner, node);
  }
}
