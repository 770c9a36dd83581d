/*
 * Loads the settlement prices a security had a given number of days back. populate sends a
 * "settlements" request through ServiceLocator, turns each reply row into a contract, a price and
 * a timestamp, and hands them to the PointSink. It then schedules a one-shot ReloadTask in the
 * "FC" scheduler group for the exchange's next session open or close, whichever comes first, and
 * that task notifies the curve's listeners. populate cancels any pending reload before scheduling
 * a new one, and release cancels it too, so each curve keeps only the task from its latest
 * populate.
 */
package CVS.forwardcurve;

import CVS.contract.AssetClass;
import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.quotes.ServiceLocator;
import CVS.quotes.ExtendedPriceParser;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TaskSchedulerHolder;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Settlement prices for a contract a number of days ago; reloads at the next session open or close.
 */
class DaysAgoCurve extends CurveSource {
	private Security security;
	private int daysAgo;

	/**
	 * Pending reload from the latest populate, or null when none is scheduled or it was cancelled.
	 */
	private ReloadTask reloadTask;
	private String description;

	public DaysAgoCurve(Security security, int daysAgo) {
		this.security = security;
		this.daysAgo = daysAgo;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		if (this.reloadTask != null) {
			final StringBuilder sb = StringBuilderPool.borrow();
			final String me = "[.]";
			sb.append(me);
			sb.append(this);
			sb.append(": cancel reload task");
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);

			// Cancelled before the reference is dropped so the task cannot notify listeners of a
			// released curve.
			this.reloadTask.cancelSafely();
			this.reloadTask = null;
		}
		this.security = null;
		super.release();
	}

	@Override
	public String toString() {
		if (this.description == null) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("FC(");
			sb.append(this.security.getName()).append(" ~ ").append(this.daysAgo).append(" days ago");
			sb.append(")");
			this.description = sb.toString();
			StringBuilderPool.recycle(sb);
		}
		return this.description;
	}

	@Override
	public void populate(PointSink receiver) {
		if (isReleased2())
			return;

		// Drops the reload scheduled by the previous populate; a new one may be scheduled at the
		// end of this call.
		if (this.reloadTask != null) {
			final StringBuilder sb = StringBuilderPool.borrow();
			final String me = "[.]";
			sb.append(me);
			sb.append(this);
			sb.append(": cancel reload task");
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);

			this.reloadTask.cancelSafely();
			this.reloadTask = null;
		}

		{
			final StringBuilder sb = StringBuilderPool.borrow();
			final String me = "[.]";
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
			settlements.setAttribute("daysAgo", String.valueOf(this.daysAgo));
			settlements.setAttribute("useFullPrice", "true");

			final ContractFactory contractFactory = ContractFactory.getInstance();
			final ExtendedPriceParser sizeParser = new ExtendedPriceParser();
			String dateString = null;
			long timestamp = 0;
			final XmlNode settlementMsgback = locator.sendMessage(locator.parseQuote(settlements));
			if (locator.isSuccessful(settlementMsgback)) {
				// Although full prices are asked for, the reply itself says whether S is a plain
				// decimal or must be parsed with the contract's price symbol.
				boolean fullPrices = DoubleUtils.isFullPriceSet(settlementMsgback);
				for (XmlNode settlmentNode : (Vector<XmlNode>) settlementMsgback.getChildren()) {
					final String contractCode = settlmentNode.getAttribute("I");
					if (contractCode == null)
						continue;
					final Contract contract = contractFactory.findContract(contractCode);
					if (contract == null)
						continue;
					final String priceString = settlmentNode.getAttribute("S");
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
					// The last parsed date string and its timestamp are cached, so a run of rows
					// with the same D is parsed once. A row without D reuses the last timestamp,
					// which is 0 until some row carries a date.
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
			// Failures are reported, and the reload below is still scheduled, so a failed fetch
			// still gets a reload at the next session event.
			ErrorReporter.report(t, this.getClass(),
					"fetch curve ds for: " + this.security + " ~ " + this.daysAgo + " days ago");
		}

		final ExchangesData exchangeData = ExchangesData.getInstance();
		final SessionSchedule schedule = exchangeData.getIconFor(this.security);
		// With no session schedule for the security, no reload is scheduled.
		if (schedule != null) {
			String symbol = this.security.getShortCode();
			final ExchangesData handler = ExchangesData.getInstance();
			AssetClass type = handler.findExchangeType(symbol);
			Exchange exchange = handler.findExchangeByType(symbol, type);
			long time = exchange.getLocalTime();
			long nextOpen = schedule.nextSessionTime(time, SessionEvent.OPEN);
			long nextClose = schedule.nextSessionTime(time, SessionEvent.CLOSE);
			// Picks whichever of the next open and next close lies ahead. With time 100, next open
			// 150 and next close 300, the open wins. With next open 400 and next close 200, the
			// first test fails and the close wins. When neither test holds, as with equal times,
			// nothing is scheduled.
			if ((nextOpen < nextClose && nextOpen > time) || (nextOpen > nextClose && nextClose <= time)) { // next open
				// The exchange-local session time is shifted by the exchange's local offset before
				// it is handed to the scheduler.
				long executionTime = nextOpen + exchange.getLocalOffset();
				{
					final StringBuilder sb = StringBuilderPool.borrow();
					final String me = "[.]";
					sb.append(me);
					sb.append(this);
					sb.append(": schedule reload task for next open: ");
					sb.append(new DateTime(executionTime));
					ConsoleLogger.println(sb);
					StringBuilderPool.recycle(sb);
				}

				this.reloadTask = new ReloadTask(this);
				final TaskSchedulerHolder holder = TaskSchedulerHolder.getInstance();
				holder.getGroup("FC").attachOnce(this.reloadTask, executionTime);
			} else if ((nextClose < nextOpen && nextClose > time) || (nextClose > nextOpen && nextOpen <= time)) { // next close
				long executionTime = nextClose + exchange.getLocalOffset();
				{
					final StringBuilder sb = StringBuilderPool.borrow();
					final String me = "[.]";
					sb.append(me);
					sb.append(this);
					sb.append(": schedule reload task for next close: ");
					sb.append(new DateTime(executionTime));
					ConsoleLogger.println(sb);
					StringBuilderPool.recycle(sb);
				}

				this.reloadTask = new ReloadTask(this);
				final TaskSchedulerHolder holder = TaskSchedulerHolder.getInstance();
				holder.getGroup("FC").attachOnce(this.reloadTask, executionTime);
			}
		}
	}

	/**
	 * Turns a YYYYMMDD string into midnight of that day on the server calendar. The month is made
	 * zero-based for the calendar, so "03" becomes 2. Malformed text is reported and gives 0.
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
