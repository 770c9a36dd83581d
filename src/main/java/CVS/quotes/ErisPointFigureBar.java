/*
 * Exposes one point-and-figure column node as a PriceTable. It reads the limit price from "lmt",
 * the timestamp from "t", and the box counts from "inv", "c", "l" and "h". The column kind comes
 * from "type", where "O" and "X" map to OrderType values and anything else maps to null. The
 * node's children are its rows, each wrapped on demand as an ErisBarMonthPosition.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

// ERIS
class ErisPointFigureBar
implements PriceTable
{
	private PriceParser parser;
	private XmlNode node;

	public ErisPointFigureBar(ErisDataFeed owner, PriceParser parser, XmlNode node)
	{
		Objects.requireNonNull(owner);
		this.parser = parser;
		this.node = node;
	}

	@Override
	public double getLimitPrice(LimitField field)
	{
		try {
			String value = null;
			// Only PRICE_LIMIT is read; every other field yields NaN.
			switch(field) {
				case PRICE_LIMIT:
					value = (node == null) ? null : node.getAttribute("lmt");
					return (value == null) ? Double.NaN : parseDouble(value);
				default:
					break;
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: pf chart bar data - parse double field " + field);
		}
		return Double.NaN;
	}

	@Override
	public long getTableLong(TimestampField field)
	{
		try {
			// Only TIMESTAMP is read, converted by toGmtMillis; every other field yields 0.
			if (field == TimestampField.TIMESTAMP) {
				String value = (node == null) ? null : node.getAttribute("t");
				long result = (value == null) ? 0L : Long.parseLong(value);
				return ServerTime.getInstance().toGmtMillis(result);
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: pf chart bar data - parse long field " + field);
		}
		return 0L;
	}

	@Override
	public int getBoxCount(BoxesField field)
	{
		try {
			String name = null;
			switch(field) {
				case BOXES_INV:
					name = "inv";
					break;
				case BOXES_LAST:
					name = "c";
					break;
				case BOXES_LOW:
					name = "l";
					break;
				case BOXES_HIGH:
					name = "h";
					break;
				default:
					break;
			}
			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? 0 : Integer.parseInt(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: pf chart bar data - parse int field " + field);
		}
		return 0;
	}

	@Override
	public OrderType getIndex()
	{
		String value = (node == null) ? null : node.getAttribute("type");
		// The match is case-sensitive, so "x" or "o" yields null.
		return (value == null) ? null : (value.equals("O")) ? OrderType.O_TYPE : (value.equals("X")) ? OrderType.X_TYPE : null;
	}

	private double parseDouble(String value)
	{
		double result = Double.NaN;
		try {
			result = parser.parsePrice(value);
		} catch(Throwable t) {}
		return result;
	}

	@Override
	public int getRowCount()
	{
		// The children are fetched on every call rather than cached, unlike the bars held by
		// ErisPointFigureData.
		Vector rows = (node == null) ? null : node.getChildren();
		return (rows == null) ? 0 : rows.size();
	}

	@Override
	public RangeBounds getRow(int index)
	{
		Vector rows = (node == null) ? null : node.getChildren();
		// The index must be below getRowCount(), because elementAt throws otherwise.
		XmlNode node = (rows == null) ? null : (XmlNode) rows.elementAt(index);
		return (node == null) ? null : new ErisBarMonthPosition(this, node);
	}
}
