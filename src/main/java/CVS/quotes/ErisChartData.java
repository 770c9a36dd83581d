/*
 * Wraps a chart response node: its attributes give the delay minutes and the trades in the last
 * second, and its children, captured at construction, are the bars. getBarRecord builds a new
 * ErisBarRecord over one child on each call, sharing the owner and the PriceParser. release drops
 * every reference, so getBarCount then reports 0.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

class ErisChartData
extends LifecycleObject
implements ReportBarReader
{
	final ErisDataFeed owner;
	private PriceParser parser;
	private XmlNode node;
	private Vector bars;

	public ErisChartData(ErisDataFeed owner, PriceParser parser, XmlNode node)
	{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.node = node;
		this.parser = parser;
		bars = (node == null) ? null : node.getChildren();
	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}
		bars = null;
		node = null;
		parser = null;
		super.release();
	}

	@Override
	public int getDelayedCount(DelayField field)
	{
		try {
			String name = null;
			switch(field) {
				// Only these two fields have attributes here; errors while reading them are
				// reported and give 0.
				case MINUTES_OF_DELAY:
					name = "delayMinutes";
					break;
				case TRADES_IN_LAST_SECOND:
					name = "nTradesLastSec";
					break;
				default:
					break;
			}
			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? 0 : Integer.parseInt(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: chart data - parse int field " + field);
		}
		return 0;
	}

	@Override
	public int getBarCount()
	{
		return (bars == null) ? 0 : bars.size();
	}

	@Override
	public DailyBarRecord getBarRecord(int index)
	{
		// The index must be below getBarCount(), because Vector.elementAt throws otherwise and
		// nothing here catches it.
		XmlNode node = (bars == null) ? null : (XmlNode) bars.elementAt(index);
		return (node == null) ? null : new ErisBarRecord(owner, parser, node);
	}
}
