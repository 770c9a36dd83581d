/*
 * Wraps a point-and-figure chart response: the root's "delayMinutes" attribute gives the delay,
 * and its children, captured at construction, are the columns. get returns a new
 * ErisPointFigureBar over one child on each call, sharing the owner and the parser. release clears
 * every reference, so size then reports 0.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

class ErisPointFigureData
extends LifecycleObject
implements IntervalSource
{
	final ErisDataFeed owner;
	private PriceParser parser;
	private XmlNode node;
	private Vector bars;

	public ErisPointFigureData(ErisDataFeed owner, PriceParser parser, XmlNode node)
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
		parser = null;
		node = null;
		super.release();
	}

	@Override
	public int countOf(DelayUnit unit)
	{
		try {
			String name = null;
			switch(unit) {
				// Only MINUTES_OF_DELAY has an attribute here; errors while reading it are
				// reported and give 0.
				case MINUTES_OF_DELAY:
					name = "delayMinutes";
					break;
				default:
					break;
			}
			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? 0 : Integer.parseInt(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: pf chart data - parse int field " + unit);
		}
		return 0;
	}

	@Override
	public int size()
	{
		return (bars == null) ? 0 : bars.size();
	}

	@Override
	public PriceTable get(int index)
	{
		// The index must be below size(), because Vector.elementAt throws otherwise and nothing
		// here catches it.
		XmlNode node = (bars == null) ? null : (XmlNode) bars.elementAt(index);
		return (node == null) ? null : new ErisPointFigureBar(owner, parser, node);
	}
}
