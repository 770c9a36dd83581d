/*
 * Turns XML quote messages for one contract into quote state and DepthListener events. initialize
 * and update write attributes into the inherited state through applyExchangeFields and
 * applyFields, then fireChanged hands the accumulated change to each listener and clears it.
 * applySnapshot, applyOriginal and applyDiff first mix any 'updated' data into the state, then
 * build short-lived FieldMaps from the same attribute tables and pass them to listeners without
 * storing them. Every price is decoded by one shared ValueParser in the current priceFormat, which
 * a PFI attribute or checkFormatChanged can replace. A FieldTracker decides which of the
 * QuoteField attributes are still read.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ExchangeSymbol;
import CVS.contract.PriceCodec;
import CVS.contract.StockInstrument;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

/**
 * Keeps the listener list, the price format and the time bias for one contract, and maps snapshot
 * attributes to state keys through the static tables below.
 */
class QuoteDataSource2 extends QuoteBase implements MarketDepthFeed {

	/**
	 * Holds DepthListener objects in add order; each fire method walks it by index and casts every
	 * entry back to DepthListener, so only objects added through addListener belong here.
	 */
	private ObjectList listeners;

	/**
	 * Each row is {state key, key for the parser's extra value, snapshot attribute}: the LS price
	 * goes to 'ls' and, when the parser reports an extra above zero, that extra goes to 'lssz' as
	 * a long.
	 */
	private static final String[][] marketFieldMap = {
			{ "ls", "lssz", "LS" } };
	/**
	 * Rows pair a state key with the snapshot attribute holding a price; each is decoded with
	 * priceParser in the current priceFormat and kept as a double.
	 */
	private static final String[][] quoteFieldMap = {
			{ "hg", "HG" }, { "lw", "LW" },
			{ "op", "OP" }, { "cl", "CL" },
			{ "st", "ST" },
			{ "ist", "IST" },
			{ "ps", "PS" },
			{ "dhlmax", "DHLMAX" }, { "dhlmin", "DHLMIN" },
			{ "nc", "NC" } };
	/**
	 * Rows pair a state key with a timestamp attribute; applyFields, applyOriginal and applyDiff
	 * parse it as a long and convert it with ServerTime.toGmtMillis, while applySnapshot uses
	 * Timestamps.parseCompactTimestamp instead.
	 */
	private static final String[][] timestampFieldMap = {
			{ "lsts", "LSTS" },
			{ "hgts", "HGTS" },
			{ "lwts", "LWTS" },
			{ "opts", "OPTS" },
			{ "clts", "CLTS" },
			{ "stts", "STTS" },
			{ "istts", "ISTTS" },
			{ "psts", "PSTS" },
			{ "opsts", "OpenSessionTS" },
			{ "clsts", "CloseSessionTS" },
			{ "ts", "TS" } };
	/**
	 * Whole-number attributes parsed as long, TV into 'vl' and OI into 'oi'; a value that fails to
	 * parse is skipped without a report.
	 */
	private static final String[][] volumeFieldMap = {
			{ "vl", "TV" },
			{ "oi", "OI" } };
	/**
	 * CTS is parsed as an int into 'cts'; text that is not a number or exceeds int range is
	 * skipped.
	 */
	private static final String[][] countFieldMap = { { "cts",
			"CTS" } };
	/**
	 * The status attribute is stored under 'session_status' as an interned string with no parsing,
	 * so any text is accepted.
	 */
	private static final String[][] statusFieldMap = { {
			"session_status", "status" } };

	// parses price values in the current price format
	private ValueParser priceParser;

	/**
	 * Set only by the main constructor, so a copy keeps it null and its applyExchangeFields
	 * returns at once.
	 */
	private FieldTracker fieldTracker;

	/**
	 * Price symbol used to decode every price; it starts as the contract's symbol, a PFI attribute
	 * replaces it, and checkFormatChanged resyncs it with the contract.
	 */
	private char priceFormat;

	// time bias added to parsed timestamps
	private long serverOffset;

	/**
	 * The tracker is built from the contract here, so for a non-option contract SPFI starts out
	 * marked and is not read until resetState clears the marks.
	 */
	public QuoteDataSource2(Contract contract, DataSource2 dataSource) {
		super(contract, dataSource);

		priceFormat = contract.getPriceSymbol();

		listeners = new ObjectList(1);
		priceParser = new ValueParser(this);
		fieldTracker = new FieldTracker(contract);
		serverOffset = TimeUtils.getTimeValue(contract);
	}

	/**
	 * Copies only the price format and time bias: the copy starts with an empty listener list and
	 * its own parser, and fieldTracker is left null.
	 */
	public QuoteDataSource2(QuoteDataSource2 copy) {
		super(copy);

		priceFormat = copy.priceFormat;
		serverOffset = copy.serverOffset;

		listeners = new ObjectList(1);
		priceParser = new ValueParser(this);
	}

	@Override
	public void release() {
		// Guard so a second call neither releases the listener list again nor repeats the base
		// release.
		if (isReleased2())
			return;

		listeners.release();

		super.release();
	}

	@Override
	public Object clone() {
		// Cloning goes through the copy constructor, so the clone carries none of this source's
		// listeners.
		return new QuoteDataSource2(this);
	}

	// -------------------
	// depth listeners
	// -------------------

	@Override
	public void addListener(DepthListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(DepthListener listener) {
		// Removal matches by identity rather than equals, so only the exact instance given to
		// addListener is dropped.
		listeners.removeIdentity(listener);
	}

	/**
	 * Sends the changes the setters have accumulated since the last clear to onStarted of each
	 * listener. When nothing changed it returns before clearChanges, leaving the change set
	 * untouched.
	 */
	private void fireChanged() {
		DataSetFields change = getChange();
		if (change.getFieldCount() <= 0)
			return;

		for (int i = 0; i < listeners.size(); i++)
			((DepthListener) listeners.get(i)).onStarted(this, change);

		// clear the accumulated changes only after listeners
		// are notified about them
		clearChanges();
	}

	/**
	 * Reports a snapshot's field map to onStopped of each listener; the caller releases the map
	 * right after this returns.
	 */
	private void fireRefreshed(DataSetFields change) {
		if (change.getFieldCount() <= 0)
			return;

		for (int i = 0; i < listeners.size(); i++)
			((DepthListener) listeners.get(i)).onStopped(this, change);
	}

	/**
	 * Reports the field map built by applyOriginal to onError of each listener; an empty map is
	 * not sent.
	 */
	private void fireCleared(DataSetFields change) {
		if (change.getFieldCount() <= 0)
			return;

		for (int i = 0; i < listeners.size(); i++)
			((DepthListener) listeners.get(i)).onError(this, change);
	}

	/**
	 * Sends new and old values of a diff to onUpdated; only current is tested for emptiness, so an
	 * empty original is still delivered when current has fields.
	 */
	private void fireTransition(DataSetFields current, DataSetFields original) {
		if (current.getFieldCount() <= 0)
			return;

		for (int i = 0; i < listeners.size(); i++)
			((DepthListener) listeners.get(i)).onUpdated(this, current,
					original);
	}

	/**
	 * Applies the QuoteField attributes, each until it has been stored once. Every needsField call
	 * uses up one of the tracker's checks, even for a field already marked, so with six fields and
	 * a budget of six times five the checks run out after five calls of this method; later
	 * messages skip this block until resetState refills the budget.
	 */
	private void applyExchangeFields(XmlNode snapshot) {
		if (fieldTracker == null || !fieldTracker.hasRemaining())
			return;

		if (fieldTracker.needsField(QuoteField.EXCHANGE_ID)) {
			// A field is marked only when its attribute is present, so an absent attribute is
			// asked for again on the next message while checks remain.
			String exid = snapshot.getAttribute("ex");
			if (exid != null) {
				setString("exid", TextUtils.intern(exid));
				fieldTracker.markField(QuoteField.EXCHANGE_ID);
			}
		}

		if (fieldTracker.needsField(QuoteField.EXCHANGE_OFFSET)) {
			String tz = snapshot.getAttribute("tz");
			if (tz != null) {
				// A malformed offset is reported, yet the field is still marked below, so it is
				// not retried on later messages.
				try {
					long tzl = Long.parseLong(tz);
					setLong("exoff", tzl);
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(),
							"parse the exchange offset");
				}

				fieldTracker.markField(QuoteField.EXCHANGE_OFFSET);
			}
		}

		if (fieldTracker.needsField(QuoteField.EXPIRATION_DATE)) {
			String expDate = snapshot.getAttribute("exp");
			if (expDate != null) {
				setDate("dtexp", DateParser.parse(expDate));

				fieldTracker.markField(QuoteField.EXPIRATION_DATE);
			}
		}

		if (fieldTracker.needsField(QuoteField.CURRENCY)) {
			String currencyType = snapshot
					.getAttribute("currency");
			// An empty currency string counts as absent and leaves the field unmarked.
			if (currencyType != null && currencyType.length() > 0) {
				double currencyFactor = Double.NaN;

				String factorValue = snapshot
						.getAttribute("currencyFactor");
				if (factorValue != null) {
					try {
						currencyFactor = Double.parseDouble(factorValue);
					} catch (Throwable t) {
						ErrorReporter.report(t, getClass(),
								"parse currency factor from: " + factorValue);
					}
				}

				// A missing, unparsable or zero factor falls back to 1.0; for example
				// currencyFactor="0" stores 1.0.
				if (Double.isNaN(currencyFactor)
						|| Double.compare(currencyFactor, 0.0) == 0)
					currencyFactor = 1.0;

				setString("currency_type", currencyType);
				setDouble("currency_factor", currencyFactor);

				fieldTracker.markField(QuoteField.CURRENCY);
			}
		}

		if (fieldTracker.needsField(QuoteField.PFI)) {
			String pfi = snapshot.getAttribute("PFI");
			if (pfi != null && pfi.length() > 0) {
				// The new format takes effect at once, so the tick size below and every price that
				// applyFields parses from the same message use it.
				priceFormat = pfi.charAt(0);

				double tickSize = Double.NaN;

				String tickValue = snapshot
						.getAttribute("tickSize");
				if (tickValue != null) {
					priceParser.parse(priceFormat, tickValue);
					tickSize = priceParser.getValue();
				}

				// A missing or zero tick size falls back to the unit PriceCodec gives for the
				// format.
				if (Double.isNaN(tickSize)
						|| Double.compare(tickSize, 0.0) == 0)
					tickSize = PriceCodec.getUnit(priceFormat);

				// save PFI
				getContract().setPriceValue(priceFormat, tickSize);

				setChar("pfi", priceFormat);
				setDouble("tick_size", tickSize);

				fieldTracker.markField(QuoteField.PFI);
			}
		}

		// For a non-option contract the constructor marked SPFI, so this check returns false until
		// resetState clears the mask, yet it still uses up one check.
		if (fieldTracker.needsField(QuoteField.SPFI)) {
			String spfi = snapshot.getAttribute("SPFI");
			if (spfi != null && spfi.length() > 0) {

				char sPriceFormat = spfi.charAt(0);

				double sTickSize = Double.NaN;

				String sTickValue = snapshot
						.getAttribute("sTickSize");
				if (sTickValue != null) {
					// The spread format is used only to parse this tick value; priceFormat stays
					// unchanged.
					priceParser.parse(sPriceFormat, sTickValue);
					sTickSize = priceParser.getValue();
				}

				if (Double.isNaN(sTickSize)
						|| Double.compare(sTickSize, 0.0) == 0)
					sTickSize = PriceCodec.getUnit(sPriceFormat);

				// save SPFI
				getContract().getInstrument().setSpread(sPriceFormat,
						sTickSize);

				fieldTracker.markField(QuoteField.SPFI);
			}
		}
	}

	/**
	 * Also clears every tracker mark and restores the full count of checks, so the QuoteField
	 * attributes are read again from the next message.
	 */
	@Override
	protected void resetState() {
		super.resetState();
		if (fieldTracker != null)
			fieldTracker.reset();
	}

	/**
	 * Starts over from a full snapshot: state and tracker are reset, the source is set realtime
	 * with no delay, the snapshot is applied, and the change is fired even when applying failed
	 * part way.
	 */
	public void initialize(XmlNode snapshot) {
		resetState();

		// The casts expect a StockInstrument contract whose instrument is an ExchangeSymbol; if
		// either fails the error is reported and the rest of this block, including applying the
		// snapshot, is skipped.
		try {
			(((ExchangeSymbol) ((StockInstrument) getContract())
					.getInstrument())).setDelay(0L);
			setBoolean("realtime", true);

			applyExchangeFields(snapshot);

			applyFields(snapshot);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "init quote ds");
		}

		fireChanged();
	}

	/**
	 * Mixes the 'updated' part into the state first, then reports the snapshot's top-level
	 * attributes to listeners as a separate field map that is not stored. A null snapshot is
	 * ignored.
	 */
	public void applySnapshot(XmlNode snapshot) {
		if (snapshot == null)
			return;

		XmlNode updated = snapshot.getChild("updated");
		// Without an 'updated' child, one is built from top-level HG, LW and TS, but only if HG or
		// LW exists; TS alone builds nothing.
		if (updated == null) {// construct one in a defensive style
			String hg = snapshot.getAttribute("HG");
			String lw = snapshot.getAttribute("LW");
			String ts = snapshot.getAttribute("TS");

			if (hg != null || lw != null) {
				updated = new XmlNode("updated");

				if (hg != null)
					updated.setAttribute("HG", hg);
				if (lw != null)
					updated.setAttribute("LW", lw);
				if (ts != null)
					updated.setAttribute("TS", ts);
			}
		}

		// update fires its own change event; if the node carries PFI, the format it sets is also
		// used for the prices parsed below.
		if (updated != null)
			// try to mixin updated data set
			update(updated);

		FieldMap fields = new FieldMap();

		// market data
		for (int i = 0; i < marketFieldMap.length; i++) {
			String value = snapshot.getAttribute(marketFieldMap[i][2]);
			if (value == null)
				continue;

			// The parser is shared, so getValue and getExtra must be read right after each parse,
			// before the next one overwrites them.
			priceParser.parse(priceFormat, value);

			String type = marketFieldMap[i][0];
			DoubleField dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			fields.put(type, dval);

			if (priceParser.getExtra() > 0) {
				type = marketFieldMap[i][1];
				LongField lval = new LongField(type);
				lval.setValue(priceParser.getExtra());

				fields.put(type, lval);
			}
		} // end

		for (int i = 0; i < quoteFieldMap.length; i++) {
			String value = snapshot.getAttribute(quoteFieldMap[i][1]);
			if (value == null)
				continue;

			priceParser.parse(priceFormat, value);

			String type = quoteFieldMap[i][0];
			DoubleField dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			fields.put(type, dval);
		} // end

		// These timestamps are parsed with parseCompactTimestamp and get no server offset; a parse
		// failure drops only that one field.
		for (int i = 0; i < timestampFieldMap.length; i++) {
			String value = snapshot.getAttribute(timestampFieldMap[i][1]);
			if (value == null)
				continue;

			try {
				long millis = Timestamps.parseCompactTimestamp(value);

				String type = timestampFieldMap[i][0];
				TimeValue2 tval = new TimeValue2(type);
				tval.setValue(millis);

				fields.put(type, tval);
			} catch (Throwable t) {
				// ignore
			}
		} // end

		for (int i = 0; i < volumeFieldMap.length; i++) {
			String value = snapshot.getAttribute(volumeFieldMap[i][1]);
			if (value == null)
				continue;

			try {
				long volume = Long.parseLong(value);

				String type = volumeFieldMap[i][0];
				LongField lval = new LongField(type);
				lval.setValue(volume);

				fields.put(type, lval);
			} catch (Throwable t) {
				// ignore
			}
		} // end

		for (int i = 0; i < countFieldMap.length; i++) {
			String value = snapshot.getAttribute(countFieldMap[i][1]);
			if (value == null)
				continue;

			try {
				int count = Integer.parseInt(value);

				String type = countFieldMap[i][0];
				IntField ival = new IntField(type);
				ival.setValue(count);

				fields.put(type, ival);
			} catch (Throwable t) {
				// ignore
			}

		}

		for (int i = 0; i < statusFieldMap.length; i++) {
			String value = snapshot.getAttribute(statusFieldMap[i][1]);
			if (value == null)
				continue;

			String statusValue = TextUtils.intern(value);

			String type = statusFieldMap[i][0];
			StringField sval = new StringField(type);
			sval.setValue(statusValue);

			fields.put(type, sval);
		}

		// TD carries the number of tick decimals
		String td = snapshot.getAttribute("TD");
		if (td != null) {
			int decimals = parseDecimals(td);
			// Only a positive decimal count is reported; parseDecimals turns bad text into 0,
			// which is dropped here.
			if (decimals > 0) {
				String type = "td";
				IntField ival = new IntField(type);
				ival.setValue(decimals);

				fields.put(type, ival);
			}
		}

		// The map is released as soon as listeners return.
		fireRefreshed(fields);

		fields.release();
	}

	/**
	 * Reports old values to onError of each listener, then mixes in the 'updated' data. LS prices
	 * and TD are read from the snapshot itself, while the other groups come from its 'orig' child,
	 * or from the snapshot when there is none.
	 */
	public void applyOriginal(XmlNode snapshot) {

		XmlNode orig = snapshot.getChild("orig");
		if (orig == null)
			orig = snapshot;

		FieldMap fields = new FieldMap();

		// market data
		for (int i = 0; i < marketFieldMap.length; i++) {
			String value = snapshot.getAttribute(marketFieldMap[i][2]);
			if (value == null)
				continue;

			priceParser.parse(priceFormat, value);

			String type = marketFieldMap[i][0];
			DoubleField dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			fields.put(type, dval);

			if (priceParser.getExtra() > 0) {
				type = marketFieldMap[i][1];
				LongField lval = new LongField(type);
				lval.setValue(priceParser.getExtra());

				fields.put(type, lval);
			}
		} // end

		for (int i = 0; i < quoteFieldMap.length; i++) {
			String value = orig.getAttribute(quoteFieldMap[i][1]);
			if (value == null)
				continue;

			priceParser.parse(priceFormat, value);

			String type = quoteFieldMap[i][0];
			DoubleField dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			fields.put(type, dval);
		} // end

		ServerTime currentTime = ServerTime.getInstance();

		for (int i = 0; i < timestampFieldMap.length; i++) {
			String value = orig.getAttribute(timestampFieldMap[i][1]);
			if (value == null)
				continue;

			try {
				// The value is a plain long converted to GMT; unlike applyFields, serverOffset is
				// not added here.
				long millis = Long.parseLong(value);
				// convert server date/time to GMT
				millis = currentTime.toGmtMillis(millis);

				String type = timestampFieldMap[i][0];
				TimeValue2 tval = new TimeValue2(type);
				tval.setValue(millis);

				fields.put(type, tval);
			} catch (Throwable e) {
				// ignore
			}
		} // end

		for (int i = 0; i < volumeFieldMap.length; i++) {
			String value = orig.getAttribute(volumeFieldMap[i][1]);
			if (value == null)
				continue;

			try {
				long volume = Long.parseLong(value);

				String type = volumeFieldMap[i][0];
				LongField lval = new LongField(type);
				lval.setValue(volume);

				fields.put(type, lval);
			} catch (Throwable t) {
				// ignore
			}
		} // end

		for (int i = 0; i < countFieldMap.length; i++) {
			String value = orig.getAttribute(countFieldMap[i][1]);
			if (value == null)
				continue;

			try {
				int count = Integer.parseInt(value);

				String type = countFieldMap[i][0];
				IntField ival = new IntField(type);
				ival.setValue(count);

				fields.put(type, ival);
			} catch (Throwable t) {
				// ignore
			}

		}

		for (int i = 0; i < statusFieldMap.length; i++) {
			String value = orig.getAttribute(statusFieldMap[i][1]);
			if (value == null)
				continue;

			String statusValue = TextUtils.intern(value);

			String type = statusFieldMap[i][0];
			StringField sval = new StringField(type);
			sval.setValue(statusValue);

			fields.put(type, sval);
		}

		// TD carries the number of tick decimals
		String td = snapshot.getAttribute("TD");
		if (td != null) {
			int decimals = parseDecimals(td);
			if (decimals > 0) {
				String type = "td";
				IntField ival = new IntField(type);
				ival.setValue(decimals);

				fields.put(type, ival);
			}
		}

		fireCleared(fields);

		fields.release();

		// Updates are applied after listeners have seen the old values, the reverse of the order
		// in applySnapshot.
		XmlNode updated = snapshot.getChild("updated");
		if (updated == null) {// construct one in a defensive style
			String hg = snapshot.getAttribute("HG");
			String lw = snapshot.getAttribute("LW");
			String ts = snapshot.getAttribute("TS");

			if (hg != null || lw != null) {
				updated = new XmlNode("updated");

				if (hg != null)
					updated.setAttribute("HG", hg);
				if (lw != null)
					updated.setAttribute("LW", lw);
				if (ts != null)
					updated.setAttribute("TS", ts);
			}
		}

		if (updated != null)
			// try to mixin updated data set
			update(updated);
	}

	/**
	 * Applies the 'updated' part to the state, then reports each changed attribute twice, its new
	 * value from the diff into current and its old value from 'orig' into original, and passes
	 * both to onUpdated. Without an 'orig' child the diff itself is used, so both maps hold the
	 * same values.
	 */
	public void applyDiff(XmlNode diff) {
		// mixin updated data set
		XmlNode updated = diff.getChild("updated");
		if (updated == null) {// construct one in a defensive style
			String hg = diff.getAttribute("HG");
			String lw = diff.getAttribute("LW");
			String ts = diff.getAttribute("TS");

			if (hg != null || lw != null) {
				updated = new XmlNode("updated");

				if (hg != null)
					updated.setAttribute("HG", hg);
				if (lw != null)
					updated.setAttribute("LW", lw);
				if (ts != null)
					updated.setAttribute("TS", ts);
			}
		}

		if (updated != null)
			update(updated);

		XmlNode orig = diff.getChild("orig");
		if (orig == null)
			orig = diff;

		FieldMap current = new FieldMap();
		FieldMap original = new FieldMap();

		// market data
		for (int i = 0; i < marketFieldMap.length; i++) {
			String key = marketFieldMap[i][2];
			String value = diff.getAttribute(key);
			if (value == null)
				continue;

			priceParser.parse(priceFormat, value);

			String type = marketFieldMap[i][0];
			DoubleField dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			current.put(type, dval);

			if (priceParser.getExtra() > 0) {
				type = marketFieldMap[i][1];
				LongField lval = new LongField(type);
				lval.setValue(priceParser.getExtra());

				current.put(type, lval);
			}

			// The old value is looked up only after the new one was stored; a missing old value
			// leaves original without that key.
			String origValue = orig.getAttribute(key);
			if (origValue == null)
				continue;

			priceParser.parse(priceFormat, origValue);

			type = marketFieldMap[i][0];
			dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			original.put(type, dval);

			if (priceParser.getExtra() > 0) {
				type = marketFieldMap[i][1];
				LongField lval = new LongField(type);
				lval.setValue(priceParser.getExtra());

				original.put(type, lval);
			}
		}

		for (int i = 0; i < quoteFieldMap.length; i++) {

			String key = quoteFieldMap[i][1];
			String value = diff.getAttribute(key);
			if (value == null)
				continue;

			priceParser.parse(priceFormat, value);

			String type = quoteFieldMap[i][0];
			DoubleField dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			current.put(type, dval);

			String origValue = orig.getAttribute(key);
			if (origValue == null)
				continue;

			priceParser.parse(priceFormat, origValue);

			type = quoteFieldMap[i][0];
			dval = new DoubleField(type);
			dval.setValue(priceParser.getValue());

			original.put(type, dval);
		}

		ServerTime currentTime = ServerTime.getInstance();

		for (int i = 0; i < timestampFieldMap.length; i++) {

			String key = timestampFieldMap[i][1];
			String value = diff.getAttribute(key);
			if (value == null)
				continue;

			try {
				long millis = Long.parseLong(value);
				// convert server date/time to GMT
				millis = currentTime.toGmtMillis(millis);

				String type = timestampFieldMap[i][0];
				TimeValue2 tval = new TimeValue2(type);
				tval.setValue(millis);

				current.put(type, tval);
			} catch (Throwable e) {
				// If the new value fails to parse, the old value for the same key is skipped as
				// well.
				continue;
			}

			String origValue = orig.getAttribute(key);
			if (origValue == null)
				continue;

			try {
				long millis = Long.parseLong(origValue);
				// convert server date/time to GMT
				millis = currentTime.toGmtMillis(millis);

				String type = timestampFieldMap[i][0];
				TimeValue2 tval = new TimeValue2(type);
				tval.setValue(millis);

				original.put(type, tval);
			} catch (Throwable t) {
				// ignore
			}
		}

		for (int i = 0; i < volumeFieldMap.length; i++) {
			String key = volumeFieldMap[i][1];
			String value = diff.getAttribute(key);
			if (value == null)
				continue;

			try {
				long volume = Long.parseLong(value);

				String type = volumeFieldMap[i][0];
				LongField lval = new LongField(type);
				lval.setValue(volume);

				current.put(type, lval);
			} catch (Throwable t) {
				continue;
			}

			String origValue = orig.getAttribute(key);
			if (origValue == null)
				continue;

			try {
				long volume = Long.parseLong(origValue);

				String type = volumeFieldMap[i][0];
				LongField lval = new LongField(type);
				lval.setValue(volume);

				original.put(type, lval);
			} catch (Throwable t) {
				// ignore
			}
		}

		for (int i = 0; i < countFieldMap.length; i++) {
			String key = countFieldMap[i][1];
			String value = diff.getAttribute(key);
			if (value == null)
				continue;

			try {
				int count = Integer.parseInt(value);

				String type = countFieldMap[i][0];
				IntField ival = new IntField(type);
				ival.setValue(count);

				current.put(type, ival);
			} catch (Throwable t) {
				continue;
			}

			String origValue = orig.getAttribute(key);
			if (origValue == null)
				continue;

			try {
				int count = Integer.parseInt(origValue);

				String type = countFieldMap[i][0];
				IntField ival = new IntField(type);
				ival.setValue(count);

				original.put(type, ival);
			} catch (Throwable t) {
				// ignore
			}
		}

		for (int i = 0; i < statusFieldMap.length; i++) {
			String key = statusFieldMap[i][1];
			String value = diff.getAttribute(key);
			if (value == null)
				continue;

			String statusValue = TextUtils.intern(value);

			try {
				String type = statusFieldMap[i][0];
				StringField sval = new StringField(type);
				sval.setValue(statusValue);

				current.put(type, sval);
			} catch (Throwable t) {
				continue;
			}

			String origValue = orig.getAttribute(key);
			if (origValue == null)
				continue;

			statusValue = TextUtils.intern(origValue);

			try {
				String type = statusFieldMap[i][0];
				StringField sval = new StringField(type);
				sval.setValue(statusValue);

				original.put(type, sval);
			} catch (Throwable t) {
				// ignore
			}
		}

		// TD carries the number of tick decimals
		String td = diff.getAttribute("TD");
		if (td != null) {
			int decimals = parseDecimals(td);
			if (decimals > 0) {
				String type = "td";
				IntField ival = new IntField(type);
				ival.setValue(decimals);

				current.put(type, ival);
			}
		}

		// TD for original comes from orig, so without an 'orig' child it repeats the current
		// value.
		td = orig.getAttribute("TD");
		if (td != null) {
			int decimals = parseDecimals(td);
			if (decimals > 0) {
				String type = "td";
				IntField ival = new IntField(type);
				ival.setValue(decimals);

				original.put(type, ival);
			}
		}

		// Both maps are released as soon as listeners return.
		fireTransition(current, original);

		current.release();
		original.release();
	}

	/**
	 * Applies a message to the state and fires one change event; an error while applying is
	 * reported, and whatever was set before it is still fired.
	 */
	public void update(XmlNode diff) {
		try {
			applyExchangeFields(diff);

			applyFields(diff);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "update quote ds");
		}

		fireChanged();
	}

	/**
	 * Writes each mapped attribute into the state with the base setters; an absent attribute
	 * leaves its stored value as it is.
	 */
	private void applyFields(XmlNode snapshot) {
		// market data
		for (int i = 0; i < marketFieldMap.length; i++) {
			String value = snapshot.getAttribute(marketFieldMap[i][2]);
			if (value == null)
				continue;

			priceParser.parse(priceFormat, value);

			setPrice(marketFieldMap[i][0], priceParser.getValue());
			// The extra value is stored only when positive, so an earlier 'lssz' stays when the
			// parser reports none.
			if (priceParser.getExtra() > 0)
				setLong(marketFieldMap[i][1], priceParser.getExtra());
		}

		for (int i = 0; i < quoteFieldMap.length; i++) {
			String value = snapshot.getAttribute(quoteFieldMap[i][1]);
			if (value == null)
				continue;

			priceParser.parse(priceFormat, value);

			setPrice(quoteFieldMap[i][0], priceParser.getValue());
		}

		ServerTime currentTime = ServerTime.getInstance();

		for (int i = 0; i < timestampFieldMap.length; i++) {
			String value = snapshot.getAttribute(timestampFieldMap[i][1]);
			if (value == null)
				continue;

			// Values are server-time millis, converted to GMT and then shifted by serverOffset;
			// with an offset of 500 each stored timestamp lands 500 ms later.
			try {
				long millis = Long.parseLong(value);
				// convert server date/time to GMT
				millis = currentTime.toGmtMillis(millis);
				// compensate _our_ time bias
				millis += serverOffset;

				setTimestamp(timestampFieldMap[i][0], millis);
			} catch (Throwable t) {
				// ignore
			}
		}

		for (int i = 0; i < volumeFieldMap.length; i++) {
			String value = snapshot.getAttribute(volumeFieldMap[i][1]);
			if (value == null)
				continue;

			// Volumes and counts are trimmed before parsing, so surrounding spaces are accepted
			// here, while the map-building methods parse them untrimmed.
			String trimmed = value.trim();

			try {
				long volume = Long.parseLong(trimmed);

				setLong(volumeFieldMap[i][0], volume);
			} catch (Throwable t) {
				continue;
			}
		}

		for (int i = 0; i < countFieldMap.length; i++) {
			String value = snapshot.getAttribute(countFieldMap[i][1]);
			if (value == null)
				continue;

			String trimmed = value.trim();

			try {
				int count = Integer.parseInt(trimmed);

				setInt(countFieldMap[i][0], count);
			} catch (Throwable t) {
				continue;
			}
		}

		for (int i = 0; i < statusFieldMap.length; i++) {
			String value = snapshot.getAttribute(statusFieldMap[i][1]);
			if (value == null)
				continue;

			String statusValue = TextUtils.intern(value);
			setString(statusFieldMap[i][0], statusValue);
		}

		// detect fractional last sale price
		String lastSaleValue = snapshot.getAttribute("LS");
		// Any LS attribute also resets pre_post_trading to false and sets fast_market from whether
		// the text carries a fraction mark.
		if (lastSaleValue != null) {
			setBoolean("fast_market",
					PriceCodec.hasFractionMark(lastSaleValue));

			setBoolean("pre_post_trading", false);
		}

		// TD carries the number of tick decimals
		String td = snapshot.getAttribute("TD");
		if (td != null) {
			int decimals = parseDecimals(td);
			if (decimals > 0)
				setInt("td", decimals);
		}
	}

	// reads the decimals from the last two digits, 0 if not a number
	private int parseDecimals(String decimalsText) {
		// Text longer than two characters keeps its last two, with leading zeros stripped: "0104"
		// becomes "04" then "4", giving 4, while "2" stays 2. "1200" becomes "00" and then an
		// empty string, which fails to parse and yields 0, as does any non-number.
		try {
			// remove unnecessary data
			String td = decimalsText;
			if (td.length() > 2) {
				td = td.substring(td.length() - 2);
				// Stripping repeats until no leading zero remains, so it can leave an empty
				// string.
				while (td.startsWith("0")) {
					td = td.substring(1);
				}
			}

			int code = Integer.parseInt(td);
			return code;
		} catch (Throwable t) {
			return 0;
		}
	}

	@Override
	public TimeWindow getThread() {
		// No time window belongs to this source, so callers get null.
		return null;
	}

	@Override
	public void halt() {
	}

	/**
	 * Resyncs priceFormat with the contract's price symbol and returns true only when the two
	 * differed, so callers learn that prices parsed from now on use another format.
	 */
	@Override
	public boolean checkFormatChanged() {
		Contract contract = getContract();
		if (priceFormat != contract.getPriceSymbol()) {
			priceFormat = contract.getPriceSymbol();
			return true;
		}
		return false;
	}
}
