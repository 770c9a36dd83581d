/*
 * Builds a curve from the live quotes of every trading month of a security. The first populate
 * fetches those quotes, registers them and attaches the shared PriceListener; later calls reuse
 * the same quotes and only read their current values. The RefreshTask created with the curve polls
 * that listener each second and notifies listeners when relevant fields change. release detaches
 * the listener, unregisters the quotes and cancels the task.
 */
package CVS.forwardcurve;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Curve built from the live quotes of a contract
 */
class TodayCurve extends CurveSource {
	private Security security;
	private ObjectList quotes;
	private PriceListener listener;
	private RefreshTask refreshTask;
	private String description;

	public TodayCurve(Security security) {
		this.security = security;
		this.listener = new PriceListener(this);
		// The listener must exist before RefreshTask, whose constructor starts the repeating poll
		// right away.
		this.refreshTask = new RefreshTask(this, this.listener);

		// Quotes stay null until the first populate, so a curve that is never populated registers
		// nothing.
		this.quotes = null;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		try {
			if (this.quotes != null) {
				final StringBuilder sb = StringBuilderPool.borrow();
				final String me = "[.]";
				sb.append(me);
				sb.append(this);
				sb.append(": unregister");
				ConsoleLogger.println(sb);
				StringBuilderPool.recycle(sb);

				for (int i = 0; i < this.quotes.size(); ++i) {
					QuoteModel quote = (QuoteModel) this.quotes.get(i);
					quote.removeListener(this.listener);
				}
				{
					// Unregistering takes the underlyings, not the quote models, in the same
					// bid/ask mode used when fetching.
					ObjectList m = new ObjectList(this.quotes.size());
					for (int i = 0; i < this.quotes.size(); ++i)
						m.add(((QuoteModel) this.quotes.get(i)).getUnderlying());
					final ServiceLocator locator = ServiceLocator.getInstance();
					locator.getQuoteHandler().unregisterQuotes(m.getView(), BidAskMode.NO_BID_ASK);
				}
				quotes.release();
				quotes = null;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "release quotes: " + this.security + " ~ today");
		}

		// Outside the try, so the task is cancelled even if releasing the quotes failed.
		this.refreshTask.cancelSafely();

		this.listener.release();
		this.security = null;
		super.release();
	}

	@Override
	public String toString() {
		if (this.description == null) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("FC(");
			sb.append(this.security.getName()).append(" ~ ").append("today");
			sb.append(")");
			this.description = sb.toString();
			StringBuilderPool.recycle(sb);
		}
		return this.description;
	}

	@Override
	public void populate(PointSink receiver) {
		try {
			if (this.quotes == null) {
				final StringBuilder sb = StringBuilderPool.borrow();
				final String me = "[.]";
				sb.append(me);
				sb.append(this);
				sb.append(": register");
				ConsoleLogger.println(sb);
				StringBuilderPool.recycle(sb);

				final ServiceLocator locator = ServiceLocator.getInstance();
				ObjectListView q = locator.getContractsHandler().getTradingMonths(this.security);
				q = locator.getQuoteHandler().fetchQuotes(q, BidAskMode.NO_BID_ASK);
				this.quotes = new ObjectList(q.size());
				this.quotes.addAll(q);
				for (int i = 0; i < this.quotes.size(); ++i) {
					QuoteModel quote = (QuoteModel) this.quotes.get(i);
					quote.addListener(this.listener);
				}
			}

			// "today" represents values in quotes...
			for (int i = 0; i < this.quotes.size(); ++i) {
				QuoteModel quote = (QuoteModel) this.quotes.get(i);
				double value;
				long timestamp;
				// A trading quote uses its last price "ls", falling back to "ps" when ls is not a
				// number; a quote that is not trading uses settlement "st". Each value takes its
				// matching timestamp field.
				if (quote.isTrading()) {
					value = quote.getValueFor("ls");
					if (quote.isNumber(value)) {
						timestamp = quote.getTimestamp("lsts");
					} else {
						value = quote.getValueFor("ps");
						timestamp = quote.getTimestamp("psts");
					}
				} else {
					value = quote.getValueFor("st");
					timestamp = quote.getTimestamp("stts");
				}
				// Non-numbers and exact zeros give no point.
				if (!quote.isNumber(value) || Double.compare(value, 0.0D) == 0)
					continue;
				receiver.addPoint(quote.getUnderlying(), value, timestamp);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"fetch curve ds for: " + this.security + " ~ today");
		}
	}
}
