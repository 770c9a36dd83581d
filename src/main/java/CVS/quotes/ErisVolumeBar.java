/*
 * Reads one volume bar XML node as a ValueSource. The trading day comes from "td", volume from
 * "vol" and open interest from "oi", while the timestamp comes from "ts" and is converted by
 * ServerTime.toGmtMillis. Missing values give 0, and exceptions are reported and also give 0.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

// ERIS
class ErisVolumeBar
implements ValueSource
{
	private XmlNode node;

	public ErisVolumeBar(ErisDataFeed owner, XmlNode node)
	{
		Objects.requireNonNull(owner);
		this.node = node;
	}

	@Override
	public int getDayCount(DayBasis field)
	{
		try {
			String name;
			// Only TRADING_DAY is mapped; any other basis returns 0 without reading the node.
			switch(field) {
			case TRADING_DAY:
				name = "td";
				break;
			default:
				return 0;
			}

			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? 0 : Integer.parseInt(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: volume bar data - parse int field " + field);
		}
		return 0;
	}

	@Override
	public long getFieldValue(SeriesField field)
	{
		try {
			if (field == SeriesField.TIMESTAMP) {
				// This bar keeps its timestamp in "ts", not in the "t" used by the other bar
				// types.
				String value = (node == null) ? null : node.getAttribute("ts");
				long result = (value == null) ? 0L : Long.parseLong(value);
				return ServerTime.getInstance().toGmtMillis(result);
			}

			String name = null;
			// Any field other than volume and open interest returns 0 without reading the node.
			switch(field) {
			case VOLUME:
				name = "vol";
				break;
			case OPEN_INTEREST:
				name = "oi";
				break;
			default:
				return 0L;
			}

			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? 0L : Long.parseLong(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: volume bar data - parse long field " + field);
		}

		return 0L;
	}
}
