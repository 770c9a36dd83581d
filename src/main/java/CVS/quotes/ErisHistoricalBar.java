/*
 * Reads one historical bar XML node as a QuoteAccessor. Prices come from the attributes l, h, o1,
 * o2, c1, c2, s and p, parsed by the shared PriceParser. Timestamp, volume and open interest come
 * from t, v and oi as longs, and the timestamp is converted by ServerTime.toGmtMillis. Missing
 * values give NaN or 0, and exceptions are reported and give the same defaults.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

// ERIS historical bar data
class ErisHistoricalBar
implements QuoteAccessor
{
	private PriceParser parser;
	private XmlNode node;

	public ErisHistoricalBar(ErisDataFeed owner, PriceParser parser, XmlNode node)
	{
		Objects.requireNonNull(owner);
		this.parser = parser;
		this.node = node;
	}

	@Override
	public double getQuotePrice(QuotePriceField field)
	{
		try {
			String name = null;
			// The two opens and the two closes map to separate attributes, o1/o2 and c1/c2; any
			// other field returns NaN without reading the node.
			switch(field) {
				case PRICE_LOW:
					name = "l";
					break;
				case PRICE_HIGH:
					name = "h";
					break;
				case PRICE_OPEN1:
					name = "o1";
					break;
				case PRICE_OPEN2:
					name = "o2";
					break;
				case PRICE_CLOSE1:
					name = "c1";
					break;
				case PRICE_CLOSE2:
					name = "c2";
					break;
				case PRICE_SETTLEMENT:
					name = "s";
					break;
				case PRICE_PREV_SETTLEMENT:
					name = "p";
					break;
				default:
					return Double.NaN;
			}
			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? Double.NaN : parseDouble(value);

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: historical data - parse double field " + field);
		}

		return Double.NaN;
	}

	@Override
	public long getQuoteLong(QuoteVolumeField field)
	{
		try {
			if (field == QuoteVolumeField.TIMESTAMP) {
				String value = (node == null) ? null : node.getAttribute("t");
				long result = (value == null) ? 0L : Long.parseLong(value);
				// A missing "t" still passes 0 through toGmtMillis.
				return ServerTime.getInstance().toGmtMillis(result);
			}

			String name = null;
			switch(field) {
				case VOLUME:
					name = "v";
					break;
				case OPEN_INTEREST:
					name = "oi";
					break;
				default:
					break;
			}
			String value = (node == null) ? null : node.getAttribute(name);
			return (value == null) ? 0L : Long.parseLong(value);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: historical data - parse long field " + field);
		}

		return 0L;
	}

	/**
	 * Parser errors are swallowed here and give NaN without a report.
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
