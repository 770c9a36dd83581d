/*
 * Keeps an algorithm-facing copy of one instrument's quote: prices, sizes and timestamps from a
 * QuoteModel taken from the TradingGateway, plus a status derived from a SessionMonitor.
 * applyUpdate and applyStatus, only while enabled, read the feed into a QuoteSnapshot and enqueue
 * it on the runtime's ActionQueue. applyRuntimeUpdate later copies a snapshot into the cached
 * arrays and calls the algorithm's onQuoteUpdate. The gateway's TradingListener is handed the
 * snapshot at those steps and by dispatchQuote. release detaches the listener and returns the
 * model to the gateway.
 */
package CVS.algo;

import CVS.H.a.quote.TradingGateway;
import CVS.H.a.quote.TradingListener;
import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.StringBuilderPool;

import java.util.Calendar;
import java.util.Date;

import qst.trading.bridge.EQuotePrice;
import qst.trading.bridge.EQuoteStatus;
import qst.trading.bridge.EQuoteTimestamp;
import qst.trading.bridge.EQuoteValue;
import qst.trading.bridge.IInstrument;
import qst.trading.bridge.IQuote;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;

public class Quote extends LifecycleObject implements IQuote
{
	/**
	 * The cache arrays are sized by these counts and indexed by enum ordinal.
	 */
	public static final int PRICE_COUNT = EQuotePrice.values().length;
	public static final int VALUE_COUNT = EQuoteValue.values().length;
	public static final int TIMESTAMP_COUNT = EQuoteTimestamp.values().length;
	
	private ITradingId tradingId;
	private ITradingAlgo tradingAlgo;
	private InstrumentAdapter instrument;
	
	private QuoteModel feed;
	private EQuoteStatus status;
	/**
	 * Read by price(), value() and timestamp(); filled in the constructor and afterwards written
	 * only by applyRuntimeUpdate.
	 */
	private double[] prices;
	private long[] values;
	private Date[] timestamps;
	
	private QuoteFeedListener feedListener;
	private TradingGateway feedSource;
	/**
	 * The runtime's ActionQueue; snapshots from applyUpdate and applyStatus are enqueued here.
	 */
	private ActionQueue quoteListener;
	private SessionMonitor sessionState;
	private boolean notificationsEnabled;
	
	public Quote(ITradingId tradingId, ITradingAlgo tradingAlgo, InstrumentAdapter instrument, TradingGateway feedSource, ActionQueue quoteListener)
	{
		// set members
		this.tradingId = tradingId;
		this.tradingAlgo = tradingAlgo;
		this.instrument = instrument;
		this.feedSource = feedSource;
		this.quoteListener = quoteListener;
		
		// create the model
		this.status = EQuoteStatus.TRADING;
		this.prices = new double[PRICE_COUNT];
		this.values = new long[VALUE_COUNT];
		this.timestamps = new Date[TIMESTAMP_COUNT];
		
		// create listeners
		this.notificationsEnabled = false;
		this.feedListener = new QuoteFeedListener(this);
		// Must exist before computeStatus below reads its session status.
		this.sessionState = new SessionMonitor(instrument.getWrapped(), this.feedListener);
		
		// init model
		this.feed = null;
		if (this.feedSource != null) {
			// Without a gateway or model, the caches start as NaN prices, 0 sizes and null
			// timestamps.
			this.feed = this.feedSource.getQuote(instrument.getWrapped());
		}
		if (this.feed != null) {
			this.feed.addListener(this.feedListener);
		}
		this.status = computeStatus();
		for (EQuotePrice price: EQuotePrice.values()) {
			this.prices[price.ordinal()] = readPrice(price);
		}
		for (EQuoteValue value: EQuoteValue.values()) {
			this.values[value.ordinal()] = readValue(value);
		}
		for (EQuoteTimestamp timestamp: EQuoteTimestamp.values()) {
			this.timestamps[timestamp.ordinal()] = readTimestamp(timestamp);
		}
	}
	
	@Override
	public void release()
	{
		// validate state
		if (isReleased()) return;
		// remove feed and listeners
		if (this.feed != null) {
			this.feed.removeListener(this.feedListener);
			if (this.feedSource != null) {
				// The model goes back to the gateway through setQuote once the listener is
				// removed.
				this.feedSource.setQuote(this.feed);
			}
			this.feed = null;
		}
		this.sessionState.release();
		
		// release the listeners
		this.feedSource = null;
		// tradingId and instrument are kept, so toString and log still work; with the gateway,
		// queue and algorithm cleared, later calls skip them.
		this.quoteListener = null;
		this.tradingAlgo = null;
		super.release();
	}
	
	@Override
	public String toString()
	{
		// The builder is recycled only after toString() has copied its contents.
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append("Quote(");
		sb.append(this.instrument);
		sb.append(")");
		String result = sb.toString();
		StringBuilderPool.recycle(sb);
		return result;
	}
	
	@Override
	public IInstrument instrument()
	{
		return this.instrument;
	}

	@Override
	public EQuoteStatus status()
	{
		return this.status;
	}
	
	@Override
	public double price(EQuotePrice price)
	{
		// A null argument throws NullPointerException on ordinal().
		return this.prices[price.ordinal()];
	}

	@Override
	public long value(EQuoteValue value)
	{
		return this.values[value.ordinal()];
	}

	@Override
	public Date timestamp(EQuoteTimestamp timestamp)
	{
		return this.timestamps[timestamp.ordinal()];
	}
	
	/*
	 * Market Data Functions
	 */
	
	void applyUpdate(ObjectListView changes)
	{
		// check if update is allowed
		if (!this.notificationsEnabled) {
			// Updates arriving while disabled are dropped, not deferred.
			return;
		}
		
		// compute contract latency
		long latency = 0l;
		if (this.feedSource != null) {
			// Latency stays 0 without a gateway.
			latency = this.feedSource.getLatencyMicros(this.instrument.getWrapped());
		}
		
		// create notification event
		QuoteSnapshot e = new QuoteSnapshot(this, latency);
		
		// update status
		EQuoteStatus newStatus = computeStatus();
		// EXPIRED is sticky: once set, no recomputed status replaces it, and the snapshot carries
		// no status.
		if (this.status != EQuoteStatus.EXPIRED) {
			this.status = newStatus;
			e.setStatus(this.status);
		}
		
		// update quote
		for (int i = 0; i < changes.size(); i++)
		{
			// Each name is tried as a price, then a size, then a timestamp; unknown names are
			// skipped. Values are read fresh from the feed, and the caches are left untouched
			// here.
			String field = (String) changes.get(i);
			// Both settlement fields map to SETTLEMENT, and readPrice chooses by trading state: a
			// change to "st" while the feed is trading puts the "ps" value in the snapshot.
			EQuotePrice price = parsePrice(field);
			if (price != null) {
				double value = readPrice(price);
				e.setPrice(price, value);
				continue;
			}
			EQuoteValue value = parseValue(field);
			if (value != null) {
				long size = readValue(value);
				e.setValue(value, size);
				continue;
			}
			EQuoteTimestamp timestamp = parseTimestamp(field);
			if (timestamp != null) {
				Date date = readTimestamp(timestamp);
				e.setTimestamp(timestamp, date);
			}
		}
		
		// queue quote update event
		TradingListener listener = null;
		if (this.feedSource != null) {
			listener = this.feedSource.getListener();
		}
		if (listener != null) {
			// The gateway listener sees a snapshot when it is built (onOrderAdded), when it is
			// applied (onOrderRemoved) and when NotificationHandler dispatches it
			// (onOrderChanged).
			listener.onOrderAdded(e);
		}
		if (this.quoteListener != null) {
			this.quoteListener.enqueue(e);
		}
	}

	/**
	 * Unlike applyUpdate, takes the status as given instead of calling computeStatus, carries no
	 * prices, sizes or timestamps, and does not call the gateway listener.
	 */
	void applyStatus(EQuoteStatus newStatus)
	{
		// check if update is allowed
		if (!this.notificationsEnabled) {
			return;
		}
		
		// compute contract latency
		long latency = 0l;
		if (this.feedSource != null) {
			latency = this.feedSource.getLatencyMicros(this.instrument.getWrapped());
		}
		
		// create notification event
		QuoteSnapshot e = new QuoteSnapshot(this, latency);
		
		// update status
		if (this.status != EQuoteStatus.EXPIRED) {
			this.status = newStatus;
			e.setStatus(this.status);
		}
		log("post UPDATE session");
		
		// queue quote update event
		if (this.quoteListener != null) {
			this.quoteListener.enqueue(e);
		}
	}

	void applyRuntimeUpdate(QuoteSnapshot quote)
	{
		// update quote status
		if (quote == null) {
			return;
		}
		// The status is overwritten from the snapshot without the EXPIRED check that the apply
		// methods make.
		EQuoteStatus oldStatus = this.status;
		EQuoteStatus newStatus = quote.getStatus();
		this.status = newStatus;
		
		// update quote prices
		EQuotePrice[] prices = quote.getPrices();
		// A null array means the snapshot carries nothing of that kind.
		if (prices != null)
		{
			for (EQuotePrice price: prices)
			{
				double newPrice = quote.getPrice(price);
				this.prices[price.ordinal()] = newPrice;
			}
		}
		
		// update quote values
		EQuoteValue[] values = quote.getQuoteValues();
		if (values != null)
		{
			for (EQuoteValue value: values)
			{
				long newValue = quote.getValue(value);
				this.values[value.ordinal()] = newValue;
			}
		}
		
		// update quote timestamps
		EQuoteTimestamp[] timestamps = quote.getTimestamps();
		if (timestamps != null)
		{
			for (EQuoteTimestamp timestamp: timestamps)
			{
				Date newTimestamp = quote.getTimestamp(timestamp);
				this.timestamps[timestamp.ordinal()] = newTimestamp;
			}
		}
		
		// notify algorithm events
		if (this.tradingAlgo != null)
		{
			// A timestamp-only snapshot with an unchanged status updates the cache but does not
			// call onQuoteUpdate.
			if ((newStatus != oldStatus) || (prices != null) || (values != null))
			{
				this.tradingAlgo.onQuoteUpdate(newStatus, prices, values, timestamps);
			}
		}
		
		// notify trading listener
		TradingListener listener = null;
		if (this.feedSource != null) {
			listener = this.feedSource.getListener();
		}
		if (listener != null) {
			listener.onOrderRemoved(quote);
		}
	}
	
	/**
	 * Not gated by notificationsEnabled, and changes neither cache nor algorithm; it only forwards
	 * to the gateway listener.
	 */
	void dispatchQuote(QuoteSnapshot q)
	{
		// validate quote
		if (q == null) {
			return;
		}
		
		// notify trading listener
		TradingListener listener = null;
		if (this.feedSource != null) {
			listener = this.feedSource.getListener();
		}
		if (listener != null) {
			listener.onOrderChanged(q);
		}
	}
	
	private Date toDate(long millis)
	{
		// Millis of 0 or less give null, so a zero feed timestamp reads as absent.
		if (millis > 0) {
			return new Date(millis);
		}
		else return null;
	}
	
	private Date toDateFromRecord(DateTime dt)
	{
		if (dt != null) {
			return toDate(dt.getMillis());
		}
		return null;
	}
	
	private double readPrice(EQuotePrice price)
	{
		// Each price maps to one feed field; no model, or a constant not listed, gives NaN.
		if (this.feed != null)
		{
			switch (price)
			{
			case ASK:
				return this.feed.getValueFor("ak");
			case BID:
				return this.feed.getValueFor("bd");
			case LAST:
				return this.feed.getValueFor("ls");
			case HIGH:
				return this.feed.getValueFor("hg");
			case LOW:
				return this.feed.getValueFor("lw");
			case SETTLEMENT:
				// SETTLEMENT reads one of two fields, depending on whether the feed is trading.
				if (this.feed.isTrading()) {
					return this.feed.getValueFor("ps");
				}
				else return this.feed.getValueFor("st");
			}
		}
		return Double.NaN;
	}
	
	private long readValue(EQuoteValue value)
	{
		// 0 is returned both for no model and for a zero size.
		if (this.feed != null)
		{
			switch (value)
			{
			case ASK_SIZE:
				return this.feed.getRoundedLong("aksz");
			case BID_SIZE:
				return this.feed.getRoundedLong("bdsz");
			case LAST_SIZE:
				return this.feed.getRoundedLong("lssz");
			case VOLUME:
				return this.feed.getRoundedLong("vl");
			case OPEN_INTEREST:
				return this.feed.getRoundedLong("oi");
			}
		}
		return 0;
	}
	
	private Date readTimestamp(EQuoteTimestamp timestamp)
	{
		if (this.feed != null)
		{
			switch (timestamp)
			{
			case ASK:
				return toDate(this.feed.getTimestamp("akts"));
			case BID:
				return toDate(this.feed.getTimestamp("bdts"));
			case LAST:
				return toDate(this.feed.getTimestamp("lsts"));
			case UPDATE:
				return toDate(this.feed.getTimestamp("ts"));
			case EXPIRATION:
				// Expiration comes from a DateTime record and goes through the same zero-or-less
				// rule.
				return toDateFromRecord(this.feed.getDate("dtexp"));
			}
		}
		return null;
	}
	
	EQuoteStatus computeStatus()
	{
		// Any other session status, including null, leaves TRADING.
		EQuoteStatus status = EQuoteStatus.TRADING;
		SessionStatus sessionStatus = this.sessionState.getStatus();
		if ((sessionStatus == SessionStatus.OPENED) ||
			(sessionStatus == SessionStatus.RESUMED))
		{
			status = EQuoteStatus.TRADING;
		}
		else
		if (sessionStatus == SessionStatus.SUSPENDED)
		{
			status = EQuoteStatus.SUSPENDED;
		}
		else
		if (sessionStatus == SessionStatus.CLOSED)
		{
			status = EQuoteStatus.CLOSED;
			if (this.feed != null)
			{
				// Expiry is checked only for a CLOSED session; no expiry date keeps CLOSED.
				DateTime expiry = this.feed.getExpiry();
				if (expiry != null)
				{
					// get the conid time
					long millis = this.feed.getUnderlying().getElapsed();
					CalendarClock calendar = CalendarClock.getServerCalendar();
					calendar.setTimeInMillis(millis);
					int conidYear = calendar.getField(Calendar.YEAR);
					int conidMonth = calendar.getField(Calendar.MONTH);
					int conidDay = calendar.getField(Calendar.DAY_OF_MONTH);
					
					// get the expiry date
					calendar.setTimeInMillis(expiry.getMillis());
					int expiryYear = calendar.getField(Calendar.YEAR);
					int expiryMonth = calendar.getField(Calendar.MONTH);
					int expiryDay = calendar.getField(Calendar.DAY_OF_MONTH);
					CalendarClock.setServerCalendar(calendar);
					
					// compare the dates
					int expired = compareDates(expiryYear, expiryMonth, expiryDay,
											   conidYear, conidMonth, conidDay);
					// Only an earlier calendar day counts: expiry on the 14th with the conid time
					// on the 15th gives -1 and EXPIRED, while the same day gives 0 and stays
					// CLOSED.
					if (expired < 0) {
						status = EQuoteStatus.EXPIRED;
					}
				}
			}
		}
		return status;
	}

	/**
	 * Compares year, then month, then day, returning -1, 0 or 1; Calendar.MONTH is zero-based on
	 * both sides, so the result holds.
	 */
	private int compareDates(int expiryYear, int expiryMonth, int expiryMonthDate,
							 int conidYear, int conidMonth, int conidMonthDate)
	{
		// compare the years
		if (expiryYear < conidYear) {
			return -1;
		}
		if (expiryYear > conidYear) {
			return 1;
		}
		// compare the months
		if (expiryMonth < conidMonth) {
			return -1;
		}
		if (expiryMonth > conidMonth) {
			return 1;
		}
		// compare the days
		if (expiryMonthDate < conidMonthDate) {
			return -1;
		}
		if (expiryMonthDate > conidMonthDate) {
			return 1;
		}
		return 0;
	}

	/**
	 * Inverse of readPrice's field mapping.
	 */
	private EQuotePrice parsePrice(String field)
	{
		if (field.equals("ak"))
			return EQuotePrice.ASK;
		if (field.equals("bd"))
			return EQuotePrice.BID;
		if (field.equals("ls"))
			return EQuotePrice.LAST;
		if (field.equals("hg"))
			return EQuotePrice.HIGH;
		if (field.equals("lw"))
			return EQuotePrice.LOW;
		if (field.equals("st"))
			return EQuotePrice.SETTLEMENT;
		if (field.equals("ps"))
			return EQuotePrice.SETTLEMENT;
		return null;
	}

	private EQuoteValue parseValue(String field)
	{
		if (field.equals("aksz"))
			return EQuoteValue.ASK_SIZE;
		if (field.equals("bdsz"))
			return EQuoteValue.BID_SIZE;
		if (field.equals("lssz"))
			return EQuoteValue.LAST_SIZE;
		if (field.equals("vl"))
			return EQuoteValue.VOLUME;
		if (field.equals("oi"))
			return EQuoteValue.OPEN_INTEREST;
		return null;
	}

	private EQuoteTimestamp parseTimestamp(String field)
	{
		if (field.equals("akts"))
			return EQuoteTimestamp.ASK;
		if (field.equals("bdts"))
			return EQuoteTimestamp.BID;
		if (field.equals("lsts"))
			return EQuoteTimestamp.LAST;
		if (field.equals("ts"))
			return EQuoteTimestamp.UPDATE;
		if (field.equals("dtexp"))
			return EQuoteTimestamp.EXPIRATION;
		return null;
	}
	
	/*
	 * Getters and Setters
	 */
	
	public QuoteModel getFeed()
	{
		return this.feed;
	}
	
	/**
	 * Gates applyUpdate and applyStatus only.
	 */
	public void enable()
	{
		// enable notifications
		this.notificationsEnabled = true;
		log("enable NOTIF quote");
	}

	public void disable()
	{
		// disable notifications
		this.notificationsEnabled = false;
		log("disable NOTIF quote");
	}
	
	public TradingGateway getFeedSource()
	{
		return this.feedSource;
	}
	
	/*
	 * Logging Functions
	 */
	
	private void log(String message)
	{
		// Console line tagged with the trading id.
		ConsoleLogger.println("TAG - " + this.tradingId + " - " + message);
	}
}
