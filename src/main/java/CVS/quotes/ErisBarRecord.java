/*
 * Adapts one chart bar XML node to DailyBarRecord by mapping each requested field to a short
 * attribute name and parsing that attribute's value. Prices go through the shared PriceParser, and
 * the timestamp goes through ServerTime.toGmtMillis. Missing attributes give NaN, 0 or null, and
 * exceptions are reported and give the same defaults. Rollover data is always null and the status
 * is always TRADING.
 */
package CVS.quotes;

import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

// ERIS chart bar data
class ErisBarRecord
implements DailyBarRecord
{
	/**
	 * Shared with the owning chart data; its parsePrice is synchronized, so many records can use
	 * it together.
	 */
	private PriceParser parser;
	private XmlNode node;

	public ErisBarRecord(ErisDataFeed owner, PriceParser parser, XmlNode node)
	{
		Objects.requireNonNull(owner);
		this.node = node;
		this.parser = parser;
	}

	@Override
	public double getPrice(PriceField2 field)
	{
		try {
			String name = null;
			// Close, low, high and open map to "c", "l", "h" and "o"; any other field returns NaN
			// without reading the node.
			switch(field) {
				case PRICE_CLOSE:
					name = "c";
					break;
				case PRICE_LOW:
					name = "l";
					break;
				case PRICE_HIGH:
					name = "h";
					break;
				case PRICE_OPEN:
					name = "o";
					break;
				default:
					return Double.NaN;
			}
			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? Double.NaN : parseDouble(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: chart bar data - parse double field " + field);
		}

		return Double.NaN;
	}

	@Override
	public long getBarLong(BarField field)
	{
		try {
			if (field == BarField.TIMESTAMP) {
				String v = (node == null) ? null : node.getAttribute("t");
				long result = (v == null) ? 0L : Long.parseLong(v);
				// A missing "t" still passes 0 through toGmtMillis, so the result for an absent
				// timestamp is whatever that conversion gives for 0.
				return ServerTime.getInstance().toGmtMillis(result);
			}

			String name = null;
			switch(field) {
				case VOLUME:
					name = "v";
					break;
				case COUNT:
					name = "n";
					break;
				default:
					break;
			}
			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? 0L : Long.parseLong(value);

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: chart bar data - parse long field " + field);
		}

		return 0L;
	}

	@Override
	public DateTime getTradingDate(TradingDateField field)
	{
	 try {
		 // Only TRADING_DATE is supported: its "d" attribute is parsed by DateParser, and every
		 // other field yields null.
		 if (field == TradingDateField.TRADING_DATE) {
			String value = (node == null) ? null : node.getAttribute("d");
			return (value == null) ? null : DateParser.parse(value);
		 }
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: chart bar data - parse date field " + field);
		}
		return null;
	}

	@Override
	public String getRolloverData(RolloverField field)
	{
		return null;
	}

	@Override
	public TradingStatus2 getTradingStatus()
	{
		// chart data is always trading
		return TradingStatus2.TRADING;
	}

	/**
	 * Parser errors are swallowed and give NaN, so a malformed price is not reported, unlike the
	 * other fields.
	 */
	private double parseDouble(String value)
	{
		double result = Double.NaN;
		try {
			result = parser.parsePrice(value);
		} catch(Throwable t) {}
		return result;
	}
}
