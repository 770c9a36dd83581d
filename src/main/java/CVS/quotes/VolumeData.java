package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * The volume and open interest bars of a vol_and_oi reply. Each child node is one bar with its
 * time stamp (ts, server time), trading day (td), volume (vol) and open interest (oi).
 */
class VolumeData extends LifecycleObject implements VolumeResult
{
  final XmlQuoteSource owner;
  private Vector items;

  public VolumeData(XmlQuoteSource owner, Vector items)
  {
    this.owner = Objects.requireNonNull(owner);
    this.items = items;
  }

  @Override
  public void release()
  {
    if (isReleased2()) return;
    items = null;
    super.release();
  }

  @Override
  public int size()
  {
    return (items == null) ? 0 : items.size();
  }

  @Override
  public ValueSource get(int index)
  {
    XmlNode node = (items == null) ? null : (XmlNode) items.elementAt(index);
    return (node == null) ? null : new Bar(node);
  }

  /** One bar of the reply. Missing or bad attributes read as 0. */
  private static class Bar implements ValueSource
  {
    private final XmlNode node;

    Bar(XmlNode node)
    {
      this.node = node;
    }

    @Override
    public int getDayCount(DayBasis field)
    {
      if (field != DayBasis.TRADING_DAY) return 0;
      try {
        String value = node.getAttribute("td");
        return (value == null) ? 0 : Integer.parseInt(value);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "volume bar - parse trading day");
      }
      return 0;
    }

    @Override
    public long getFieldValue(SeriesField field)
    {
      try {
        if (field == SeriesField.TIMESTAMP) {
          String value = node.getAttribute("ts");
          return (value == null) ? 0L : ServerTime.getInstance().toGmtMillis(Long.parseLong(value));
        }
        String name = (field == SeriesField.VOLUME) ? "vol" : (field == SeriesField.OPEN_INTEREST) ? "oi" : null;
        String value = (name == null) ? null : node.getAttribute(name);
        return (value == null) ? 0L : Long.parseLong(value);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "volume bar - parse " + field);
      }
      return 0L;
    }
  }
}
