/*
 * Builds a simulated quote for one contract described by an XML element and pushes price updates
 * into a quote watcher. The constructor looks up the contract and the quote handler, then runs a
 * QuoteThread that fills `handle` and `stream`, waiting up to five seconds for it. `update` turns
 * a QuoteDelta of tick counts into prices (configured baseline plus ticks times tick size), adds
 * them to `stream`, sends the "ls" price to every listener, then flushes. `stop` detaches the
 * watcher and reloads the underlying quote; it needs `handle` to have been set by the thread.
 */
package CVS.scenario.test;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerTime;
import CVS.quotes.SyncSession;
import CVS.remote.client.TradingClient;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

public final class ContingencyQuote {
	
	/**
	 * Package-visible so QuoteThread can assign it; null until that thread has run and again after
	 * stop.
	 */
	QuoteModel handle;
	SyncSession stream;
	QuotesApi market;
	private XmlNode config;
	Contract symbol;
	private OrderFieldRegistry keys;
	/**
	 * Makes stop run its teardown at most once.
	 */
	private boolean stopped;
	/**
	 * Holds TradingClient instances; a client added twice receives every quote twice.
	 */
	private ObjectList listeners = new ObjectList();
	
	public ContingencyQuote(XmlNode elem) {

		this.config = elem;

		this.stopped = false;

		this.keys = OrderFieldRegistry.getInstance();

		String symbolName = this.config.getAttribute("irasymbol");
		
		this.symbol = 
				ContractFactory.getInstance().findContract(symbolName);
		
		this.market = ServerAPI.getInstance().getQuoteHandler();

		// Runs last because the thread reads `market` and `symbol`, which must already be set.
		this.startQuoteThread();
	}
	
	public void stop() {
		
		if (this.stopped) {
			
			return;
		}
		
		// The watcher is removed before `stream` and `handle` are dropped, since both are needed
		// for this call.
		handle.removeWatcher(stream);
		
		this.stream = null;
		
		this.market.loadQuote(handle.getUnderlying(), BidAskMode.NO_BID_ASK);
		
		this.handle = null;
		
		this.market = null;
		
		this.stopped = true;
	}

	public void update(QuoteDelta delta, int increment) {
		
		String key;

		double value;

		double value2;
		
		key = "ls";

		value2 = this.readQuote(key, delta);
		
		// "ls" is computed first because its value is reused for the listener messages below.
		this.stream.addNumeric(key, value2);
		
		// listeners get the "ls" value for bid, ask and last
		for (TradingClient listener : (Iterable<TradingClient>) listeners) {
			
			listener.sendQuote(this.symbol, "bd", value2);
			listener.sendQuote(this.symbol, "ak", value2);
			listener.sendQuote(this.symbol, "ls", value2);
		}
		
		key = "bd";

		value = this.readQuote(key, delta);

		this.stream.addNumeric(key, value);

		key = "ak";

		value = this.readQuote(key, delta);

		this.stream.addNumeric(key, value);

		key = "hg";

		value = this.readQuote(key, delta);

		this.stream.addNumeric(key, value);

		key = "lw";

		value = this.readQuote(key, delta);

		this.stream.addNumeric(key, value);

		key = "op";

		value = this.readQuote(key, delta);

		this.stream.addNumeric(key, value);
		
		key = "ts";

		// Example: a configured TS attribute of "1000" with increment 3 gives 1003, which is then
		// converted to GMT milliseconds.
		long timestamp = this.readTimestamp(delta, increment);
		
		long prefix = ServerTime.getInstance().toGmtMillis(timestamp);
		
		this.stream.addTimestamp(key, prefix);

		// The values added above are published together by this flush.
		this.stream.flush();
	}

	public QuoteModel getHandle() {
		return this.handle;
	}

	public XmlNode getConfig() {
		return this.config;
	}

	public Contract getSymbol() {
		return this.symbol;
	}

	private void startQuoteThread() {

		WorkerThread th = 
				new QuoteThread(this, "Contingency - request for quote");

		th.start();

		try {
			// join returns after 5000 ms even if the thread is still running, so `handle` and
			// `stream` are only certain to be set once the thread has finished.
			th.join(5000);
		}
		catch (InterruptedException e) {

			// An interrupt is reported and the constructor still returns normally.
			ErrorReporter.report(e, this.getClass());
		}
	}

	// baseline from the configuration plus the delta in ticks
	private double readQuote(String key, QuoteDelta delta) {

		int increment;
		double pBaseline;

		increment = delta.getValue(key);
		// The attribute name is the key's upper name from OrderFieldRegistry; a missing or
		// unparsable attribute is left to PriceCodec.parsePrice.
		pBaseline =
				PriceCodec.parsePrice(this.config.getAttribute(keys.toUpperName(key)));

		if (key.equalsIgnoreCase("ls")) {

			// a zero "ls" baseline falls back to the "st" value
			if (pBaseline == 0) {

				pBaseline =
						PriceCodec.parsePrice(this.config.getAttribute(keys.toUpperName("st")));
			}
		}

		// Example: baseline 100.5, delta 4 ticks and a tick size of 0.25 give 100.5 + 4 * 0.25 =
		// 101.5.
		return pBaseline + increment * this.symbol.getTickSize();
	}

	private long readTimestamp(QuoteDelta delta, int step) {

		String key = "ts";

		String value = this.config.getAttribute(this.keys.toUpperName(key));

		// A missing or non-numeric TS attribute makes parseLong throw NumberFormatException.
		Long l = Long.parseLong(value);

		// The step is added in the raw configured units, before any time conversion.
		l += step;

		return l;
	}
	
	public void addListener(TradingClient client) {
		
		this.listeners.add(client);
	}
	
	public void clearListeners() {
		
		this.listeners.clear();
	}
}
