/*
 * Reads one row of a point-and-figure column from its XML node: getLow parses the "val" attribute
 * and getHigh parses "month". A missing attribute gives 0, and parse errors are reported and also
 * give 0.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

// ERIS
class ErisBarMonthPosition
implements RangeBounds
{
	private XmlNode node;

	/**
	 * The owner is only checked for null and is not stored.
	 */
	public ErisBarMonthPosition(ErisPointFigureBar owner, XmlNode node)
	{
		Objects.requireNonNull(owner);
		this.node = node;
	}

	@Override
	public int getLow()
	{
		try {
			String value = node.getAttribute("val");
			return (value == null) ? 0 : Integer.parseInt(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: parse month position in bar");
		}
		return 0;
	}

	@Override
	public int getHigh()
	{
		try {
			String value = node.getAttribute("month");
			return (value == null) ? 0 : Integer.parseInt(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: parse calendar month");
		}
		return 0;
	}
}
