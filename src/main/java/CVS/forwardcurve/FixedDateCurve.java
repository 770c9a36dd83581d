/*
 * Loads the settlement prices a security had on one fixed date and hands each to the PointSink as
 * a contract, a price and a timestamp. The request carries the date formatted on the server
 * calendar, and the reply is read the same way as in DaysAgoCurve. Rows without a contract code, a
 * known contract or a price are skipped, as are zero or NaN prices. Unlike DaysAgoCurve it
 * schedules no reload, so release only drops its references.
 */
package CVS.forwardcurve;

import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.ServiceLocator;
import CVS.quotes.ExtendedPriceParser;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Calendar;
import java.util.Vector;

/**
 * Set of latest settlement prices for a contract at a date
 */
class FixedDateCurve extends CurveSource {
	private Security security;
	private DateTime date;
	private String description;

	public FixedDateCurve(Security security, DateTime date) {
		this.security = security;
		this.date = date;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		this.security = null;
		this.date = null;
		super.release();
	}

	@Override
	public String toString() {
		if (this.description == null) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("FC(");
			sb.append(this.security.getName()).append(" ~ ").append(this.date.getDateString());
			sb.append(")");
			this.description = sb.toString();
			StringBuilderPool.recycle(sb);
		}
		return this.description;
	}

	@Override
	public void populate(PointSink receiver) {
		final String me = "[.]";
		{
			final StringBuilder sb = StringBuilderPool.borrow();
			sb.append(me);
			sb.append(this);
			sb.append(": populate");
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);
		}

		try {
			final ServiceLocator locator = ServiceLocator.getInstance();

			XmlNode settlements = new XmlNode("settlements");
			settlements.setAttribute("symbol", this.security.getName());
			{
				// The date is read on the server calendar, which is handed back with
				// setServerCalendar after use; Calendar months are zero-based, hence the plus one.
				CalendarClock cal = CalendarClock.getServerCalendar();
				cal.setTimeInMillis(this.date.getMillis());
				int Y = cal.getField(Calendar.YEAR);
				int M = cal.getField(Calendar.MONTH) + 1;
				int D = cal.getField(Calendar.DATE);
				CalendarClock.setServerCalendar(cal);

				final StringBuilder dateBuilder = StringBuilderPool.borrow();
				// Builds YYYY/MM/DD with a two-digit month and day, so month 3 and day 7 become
				// "/03/07" after the year. The reply's D attribute uses the unseparated YYYYMMDD
				// form parsed below.
				dateBuilder.append(Y).append('/');
				if (M < 10)
					dateBuilder.append('0');
				dateBuilder.append(M).append('/');
				if (D < 10)
					dateBuilder.append('0');
				dateBuilder.append(D);
				final String dateString = dateBuilder.toString();
				StringBuilderPool.recycle(dateBuilder);

				settlements.setAttribute("date", dateString);
			}
			settlements.setAttribute("useFullPrice", "true");

			final ContractFactory contractFactory = ContractFactory.getInstance();
			final ExtendedPriceParser sizeParser = new ExtendedPriceParser();
			String dateString = null;
			long timestamp = 0;
			final XmlNode settlementMsgback = locator.sendMessage(locator.parseQuote(settlements));
			if (locator.isSuccessful(settlementMsgback)) {
				// The reply says whether S is a plain decimal; otherwise it is parsed with the
				// contract's price symbol.
				boolean fullPrices = DoubleUtils.isFullPriceSet(settlementMsgback);
				for (XmlNode settlmentNode : (Vector<XmlNode>) settlementMsgback.getChildren()) {
					String contractCode = settlmentNode.getAttribute("I");
					if (contractCode == null)
						continue;
					final Contract contract = contractFactory.findContract(contractCode);
					if (contract == null)
						continue;
					String priceString = settlmentNode.getAttribute("S");
					if (priceString == null)
						continue;

					double price = Double.NaN;
					if (fullPrices)
						price = DoubleUtils.parseDouble(priceString);
					else {
						sizeParser.parse(contract.getPriceSymbol(), priceString);
						price = sizeParser.getPrice();
					}
					if (Double.isNaN(price) || Double.compare(price, 0.0D) == 0)
						continue;

					String dateString1 = settlmentNode.getAttribute("D");
					long timestamp1 = 0;
					// Each new D string is parsed once and cached; rows with the same D, or none,
					// reuse the last timestamp, which is 0 before any dated row.
					if (dateString1 != null) {
						if (dateString == null || !dateString1.equals(dateString)) {
							timestamp1 = parseDate(dateString1);

							dateString = dateString1;
							timestamp = timestamp1;
						} else
							timestamp1 = timestamp;
					} else
						timestamp1 = timestamp;

					receiver.addPoint(contract, price, timestamp1);
				}
			}
		} catch (Throwable t) {
			// Any failure ends the fetch; points already added stay in the sink.
			ErrorReporter.report(t, this.getClass(),
					"fetch curve ds for: " + this.security + " ~ " + this.date);
		}
	}

	/**
	 * Parses YYYYMMDD into midnight on the server calendar with a zero-based month; malformed text
	 * is reported and yields 0.
	 */
	private long parseDate(String date) {
		long timestamp = 0;
		try {
			// YYYYMMDD
			int Y = Integer.parseInt(date.substring(0, 4));
			String s = date.substring(4, 6);
			int M = s.startsWith("0") ? Integer.parseInt(s.substring(1)) : Integer.parseInt(s);
			M--;
			s = date.substring(6);
			int D = s.startsWith("0") ? Integer.parseInt(s.substring(1)) : Integer.parseInt(s);
			CalendarClock cal = CalendarClock.getServerCalendar();
			cal.setDateTime(Y, M, D, 0, 0, 0);
			timestamp = cal.getTimeInMillis();
			CalendarClock.setServerCalendar(cal);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "FC: parse date: " + date);
		}
		return timestamp;
	}
}
