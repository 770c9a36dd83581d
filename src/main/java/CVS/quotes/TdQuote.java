/*
 * Maintains a server-sourced quote for one contract, filling its fields from XML snapshot and
 * change nodes through tables that map field names to attribute names. loadSnapshot rebuilds the
 * quote from scratch, while updateQuote, replaceQuote, insertQuote and eraseQuote apply
 * incremental changes and pass field maps to the registered DepthListeners. Every price goes
 * through one shared ExtendedPriceParser using the pfi symbol, so pfi must be current before
 * prices are parsed. The history window is fed by successive snapshots and read through getThread.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.PriceTicks;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingHoursManager;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

class TdQuote extends QuoteBase implements MarketDepthFeed {
	/**
	 * Each row lists the field name first and the XML attribute last; index 1 is the name used for
	 * a parsed quantity, which for the three-entry ls row is lssz.
	 */
	private static final String priceFields[][] = {
		{ "ls", "lssz", "L" },
		{ "hg", "H" },
		{ "lw", "W" },
		{ "op1", "O1" },
		{ "op2", "O2" },
		{ "cl1", "C1" },
		{ "cl2", "C2" },
		{ "st", "S" },
		{ "ist", "IS" },
		{ "ps", "P" },
		{ "dhlmax", "DH" },
		{ "dhlmin", "DL" },
		{ "nc" , "N" }
	};

	/**
	 * Row layout: field name, then XML attribute. Values are longs passed through
	 * ServerTime.toGmtMillis before they are stored.
	 */
	private static final String timestampFields[][] = {
		{ "lsts", "LT" },
		{ "hgts", "HT" },
		{ "lwts", "WT" },
		{ "op1ts", "O1T" },
		{ "op2ts", "O2T" },
		{ "cl1ts", "C1T" },
		{ "cl2ts", "C2T" },
		{ "stts", "ST" },
		{ "istts", "IST" },
		{ "psts", "PT" },
		{ "opsts", "OST" },
		{ "clsts", "CST" },
		{ "ts", "T" }
	};

	/**
	 * Field name, then attribute; values are parsed as plain longs with no tick parsing.
	 */
	private static final String volumeFields[][] = {
		{ "vl", "V" },
		{ "oi", "O" }
	};

	/**
	 * Empty, so every loop over integer fields runs zero times.
	 */
	private static final String integerFields[][] = new String[0][0];

	/**
	 * Field name, then attribute; values are stored as interned strings without parsing.
	 */
	private static final String statusFields[][] = {
		{ "session_status", "INF" },
		{ "security_status", "SS" },
		{ "corporate_action", "CA" }
	};

	/**
	 * Removal is by identity, so an equal but distinct listener object is not removed.
	 */
	private ObjectList listeners;
	/**
	 * Stays null until loadSnapshot sees positive ts and td both before and after a reload; halt
	 * sets it back to null.
	 */
	private TimeWindow history;
	/**
	 * Price-format symbol passed to the parser on every price parse; it comes from the contract, a
	 * snapshot's PFI attribute, or checkFormatChanged.
	 */
	private char pfi;
	/**
	 * Shared by every parse in this object; getPrice and getQuantity are read right after each
	 * parse call, before the next one replaces them.
	 */
	private ExtendedPriceParser tickSizeParser;

	public TdQuote(Contract contract) {
		super(contract, DataSource2.SERVER);

		pfi = contract.getPriceSymbol();

		this.tickSizeParser = new ExtendedPriceParser();

		this.listeners = new ObjectList(1);
	}

	/**
	 * Copies pfi but starts with a fresh parser, no listeners and no history; clone relies on
	 * this.
	 */
	public TdQuote(TdQuote source) {
		super(source);

		this.pfi = source.pfi;
		this.tickSizeParser = new ExtendedPriceParser();

		this.listeners = new ObjectList(1);
	}

	@Override
	public void release() {
		// Guard makes a second release a no-op, so the listener list is released only once.
		if (isReleased2())
			return;
		listeners.release();
		super.release();
	}

	@Override
	public Object clone() {
		return new TdQuote(this);
	}

	@Override
	public void addListener(DepthListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(DepthListener listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * Sends the base's accumulated change set to each listener's onStarted. An empty set returns
	 * early without clearChanges. Otherwise clearChanges runs after the loop even if a listener
	 * throws, though that throw skips the remaining listeners.
	 */
	private void notifyUpdated() {
		try {
			DataSetFields fields = getChange();

			boolean check = (fields.getFieldCount() > 0);
			if (!check)
				return;

			for (int i = 0; i < listeners.size(); i++) {
				DepthListener listener = (DepthListener)listeners.get(i);
				listener.onStarted(this, fields);
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: notify listeners - updated");
		}

		clearChanges();
	}

	/**
	 * Delivers inserted fields through onStopped; an empty map reaches no listener, and a throwing
	 * listener stops the rest.
	 */
	private void notifyInserted(DataSetFields fields) {
		try {
				boolean check = (fields.getFieldCount() > 0);
				if (!check)
					return;

				for (int i = 0; i < listeners.size(); i++) {
					DepthListener listener = (DepthListener)listeners.get(i);
					listener.onStopped(this, fields);
				}
			}
			catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "Quote - TD: notify listeners - inserted");
			}
	}

	/**
	 * Delivers erased fields through onError; only an empty map is skipped.
	 */
	private void notifyErased(DataSetFields fields) {
		try {
			boolean check = (fields.getFieldCount() > 0);
			if (!check)
				return;

			for (int i = 0; i < listeners.size(); i++) {
				DepthListener listener = (DepthListener)listeners.get(i);
				listener.onError(this, fields);
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: notify listeners - erased");
		}
	}

	/**
	 * Only the new map's count decides delivery, so listeners may get an empty old map through
	 * onUpdated.
	 */
	private void notifyReplaced(DataSetFields newFields, DataSetFields oldFields) {
		try {
			boolean check = (newFields.getFieldCount() > 0);
			if (!check)
				return;

			for (int i = 0; i < listeners.size(); i++) {
				DepthListener listener = (DepthListener)listeners.get(i);
				listener.onUpdated(this, newFields, oldFields);
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: notify listeners - replaced");
		}
	}

	/**
	 * Rebuilds the quote from a full snapshot. It captures ts and td, resets state, applies
	 * metadata attributes, fills in a PS timestamp if needed and parses the fields. It then reads
	 * ts and td again to extend history and notifies listeners.
	 */
	public void loadSnapshot(XmlNode snap) {
		// Pre-reset values; 0 stands for absent and keeps history untouched.
		long factorElapsed = 0;
		int factorMillis = 0;

		try {
			// Save time stamp and TD
			NamedTimestamp ts = getFields().getStringField("ts");
			if (ts != null)
				factorElapsed = ts.getTimestamp();
			// td is read as a size; parseFields writes it with setInt from the year of the D
			// attribute.
			LabeledInt td = getFields().getTimeField("td");
			if (td != null)
				factorMillis = td.getSize();
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: step 1 when updating the " +
				"last offline descriptor for " + getContract());
		}

		// Reset the quote
		resetState();

		try {
			// Set the PFI and then call init quote on the other members
			String attrVal = snap.getAttribute("PFI");
			if (attrVal != null) {
				// Only the first character is used; an empty PFI throws at charAt and skips the
				// rest of the outer try, parseFields included.
				this.pfi = attrVal.charAt(0);
				setChar("pfi", pfi);
			}

			attrVal = snap.getAttribute("R");
			if (attrVal != null) {
				try {
					// Boolean.valueOf yields true only for "true" in any case; every other text
					// yields false.
					setBoolean("realtime", Boolean.valueOf(attrVal).booleanValue());
				}
				catch (Throwable ex) {
					ErrorReporter.report(ex, getClass(), "Quote - TD: parse: R");
				}
			}

			attrVal = snap.getAttribute("TS");
			if (attrVal != null) {
				try {
					// pfi had been initted before
					tickSizeParser.parse(pfi, attrVal);
					setDouble("tick_size", tickSizeParser.getPrice());
				}
				catch (Throwable ex) {
					ErrorReporter.report(ex, getClass(), "Quote - TD: parse: TS");
				}
			}

			attrVal = snap.getAttribute("CF");
			if (attrVal != null) {
				try {
					// A malformed number is reported and leaves currency_factor unset while the
					// snapshot continues.
					setDouble("currency_factor", Double.parseDouble(attrVal));
				}
				catch (Throwable ex) {
					ErrorReporter.report(ex, getClass(), "Quote - TD: parse: CF");
				}
			}

			attrVal = snap.getAttribute("CY");
			if (attrVal != null)
				setString("currency_type", TextUtils.intern(attrVal));

			attrVal = snap.getAttribute("E");
			if (attrVal != null) {
				// DateParser returning null leaves dtexp unset.
				DateTime dt = DateParser.parse(attrVal);
				if (dt != null)
					setDate("dtexp", dt);
			}

			// If there is no PS timestamp and there is a PS price, then update
			// the PS timestamp to close time of last trading day
			try {
				// psts maps to attribute PT and ps to P; the stamp is derived only when P is
				// present and PT absent, so parseFields later has no PT to overwrite it.
				String psTsName = lookupMapped("psts", timestampFields);
				String psTsValue = (psTsName == null) ? null : snap.getAttribute(psTsName);
				if (psTsValue == null) {
					String psName = lookupMapped("ps", priceFields);
					String psValue = (psName == null) ? null : snap.getAttribute(psName);
					if (psValue != null) { // only act when there is an actual PS
						TradingHoursManager hoursMgr =
							ExchangesData.getInstance().getIconFactory();
						String exg = getContract().getInstrument().getExchangeCode();
						SessionSchedule schedule = (exg == null) ? null : hoursMgr.getSession(exg);
						// If the last CLS lies after elapsed, take the CLS
						// before the last OPN instead
						if (schedule != null) {
							long elapsed = getContract().getElapsed();
							// If the close found is later than elapsed, search again from one
							// minute before the preceding open; e.g. elapsed 10:00 giving close
							// 16:00 and open 09:30 searches from 09:29.
							long cls = schedule.previousSessionTime(elapsed, SessionEvent.CLOSE);
							if (cls > elapsed) {
								long opn = schedule.previousSessionTime(elapsed, SessionEvent.OPEN);
								cls = schedule.previousSessionTime(opn - 60000, SessionEvent.CLOSE);
							}
							// Set even when the first close was already earlier than elapsed.
							setTimestamp("psts", cls);
						}
					}
				}
			}
			catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "Quote - TD: init quote " +
					getContract() + " - update the PS timestamp based on trading hours");
			}

			// Runs after pfi and TS are set, because price parsing depends on pfi.
			parseFields(snap);
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: init quote ds");
		}

		long newFactorElapsed = 0;
		int newFactorMillis = 0;

		try {
			// Get time stamp and TD
			NamedTimestamp ts = getFields().getStringField("ts");
			if (ts != null)
				newFactorElapsed = ts.getTimestamp();
			LabeledInt td = getFields().getTimeField("td");
			if (td != null)
				newFactorMillis = td.getSize();
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: step 2 when updating the " +
				"last offline descriptor for " + getContract());
		}

		// Save descriptor to be used offline
		if (factorMillis > 0 && factorElapsed > 0 && newFactorMillis > 0 && newFactorElapsed > 0) {
			// The first qualifying reload records the pre-reload td and ts as count and start;
			// later ones move only step and end, so start keeps the earliest value.
			if (history == null) {
				history = new TimeWindow();
				history.setCount(factorMillis);
				history.setStartTime(factorElapsed);
			}

			history.setStep(newFactorMillis);
			history.setEndTime(newFactorElapsed);
		}

		// The reset and reparse leave changes pending, so listeners hear about the reload through
		// onStarted.
		notifyUpdated();
	}

	/**
	 * Returns index 1 of the first row whose name matches, or null; for the three-entry ls row
	 * that would be lssz rather than the attribute.
	 */
	private String lookupMapped(String name, String table[][]) {
		for (int i = 0; i < table.length; i++)
			if (table[i][0].equals(name))
				return table[i][1];

		return null;
	}

	/**
	 * Applies the change's updated quote first. It then collects new values from the change and
	 * old values from the orig child, hands both to notifyReplaced and releases the maps.
	 */
	public void replaceQuote(XmlNode change) {
		try {
			// Look for an updated quote in the change; if there is none,
			// build one from the H/W/T attributes.
			XmlNode quote = change.getChild("updated");
			// H and W are the hg and lw attributes and T is ts; a node is synthesized only if H or
			// W exists, so T alone is ignored.
			if (quote == null) {
				String val = change.getAttribute("H");
				String srvVal = change.getAttribute("W");
				String timeStamp = change.getAttribute("T");
				if (val != null || srvVal != null) {
					// start a new quote
					quote = new XmlNode("updated");

					if (val != null)
						quote.setAttribute("H", val);
					if (srvVal != null)
						quote.setAttribute("W", srvVal);
					if (timeStamp != null)
						quote.setAttribute("T", timeStamp);
				}
			}

			if (quote != null)
				updateQuote(quote);

			XmlNode orig = change.getChild("orig");
			// Without an orig child the old values come from the change itself, so old and new
			// maps hold the same values.
			if (orig == null)
				orig = change;

			FieldMap newFields = new FieldMap();
			FieldMap oldFields = new FieldMap();

			int i;

			for (i = 0; i < priceFields.length; i++) {
				String attrName = priceFields[i][priceFields[i].length - 1];
				if (change.getAttribute(attrName) == null)
					continue;

				try {
					tickSizeParser.parse(pfi, change.getAttribute(attrName));
					double val = tickSizeParser.getPrice();

					String fieldName = priceFields[i][0];

					DoubleField fld = new DoubleField(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);

					long sz = tickSizeParser.getQuantity();
					if (tickSizeParser.getQuantity() > 0L) {
						fieldName = priceFields[i][1];

						LongField sizeField = new LongField(fieldName);
						sizeField.setValue(sz);
						newFields.put(fieldName, sizeField);
					}
				}
				catch (Throwable ex) {
					continue;
				}

				if (orig.getAttribute(attrName) == null)
					continue;

				try {
					tickSizeParser.parse(pfi, orig.getAttribute(attrName));
					double val = tickSizeParser.getPrice();

					String fieldName = priceFields[i][0];

					DoubleField fld = new DoubleField(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);

					long sz = tickSizeParser.getQuantity();
					if (tickSizeParser.getQuantity() > 0L) {
						fieldName = priceFields[i][1];

						LongField sizeField = new LongField(fieldName);
						sizeField.setValue(sz);
						oldFields.put(fieldName, sizeField);
					}
				}
				catch (Throwable ex) {
					continue;
				}
			}

			ServerTime conv = ServerTime.getInstance();
			for (i = 0; i < timestampFields.length; i++) {
				String attrName = timestampFields[i][1];
				String attrVal = change.getAttribute(attrName);
				if (attrVal == null)
					continue;

				try {
					// Attribute values are server longs converted to GMT milliseconds before
					// storage.
					long val = conv.toGmtMillis(Long.parseLong(attrVal));

					String fieldName = timestampFields[i][0];

					TimeValue2 fld = new TimeValue2(fieldName);
					fld.setValue(val);
					
					newFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}

				attrVal = orig.getAttribute(attrName);
				if (attrVal == null)
					continue;

				try {
					long val = conv.toGmtMillis(Long.parseLong(attrVal));

					String fieldName = timestampFields[i][0];

					TimeValue2 fld = new TimeValue2(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}
			}

			for (i = 0; i < volumeFields.length; i++) {
				String attrName = volumeFields[i][1];
				String attrVal = change.getAttribute(attrName);
				if (attrVal == null)
					continue;

				try {
					long val = Long.parseLong(attrVal);

					String fieldName = volumeFields[i][0];

					LongField fld = new LongField(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}

				attrVal = orig.getAttribute(attrName);
				if (attrVal == null)
					continue;

				try {
					long val = Long.parseLong(attrVal);

					String fieldName = volumeFields[i][0];

					LongField fld = new LongField(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}
			}

			for (i = 0; i < integerFields.length; i++) {
				String attrName = integerFields[i][1];
				String attrVal = change.getAttribute(attrName);
				if (attrVal == null)
					continue;

				try {
					int val = Integer.parseInt(attrVal);

					String fieldName = integerFields[i][0];

					IntField fld = new IntField(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}

				attrVal = orig.getAttribute(attrName);
				if (attrVal == null)
					continue;

				try {
					int val = Integer.parseInt(attrVal);

					String fieldName = integerFields[i][0];

					IntField fld = new IntField(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}
			}

			for (i = 0; i < statusFields.length; i++) {
				String attrName = statusFields[i][1];
				String attrVal = change.getAttribute(attrName);
				if (attrVal == null)
					continue;

				// Interned before the try, so status values share one string instance per distinct
				// text.
				String val = TextUtils.intern(attrVal);

				try {
					String fieldName = statusFields[i][0];

					StringField fld = new StringField(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}

				attrVal = orig.getAttribute(attrName);
				if (attrVal == null)
					continue;

				val = TextUtils.intern(attrVal);
				try {
					String fieldName = statusFields[i][0];

					StringField fld = new StringField(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);
				}
				catch (Throwable ex) {
					continue;
				}
			}

			// Both maps are released once listeners return, so a listener must not keep them.
			notifyReplaced(newFields, oldFields);
			newFields.release();
			oldFields.release();
		}
		catch (Throwable ex) {
			// An exception before notifyReplaced means listeners get nothing and the maps are not
			// released.
			ErrorReporter.report(ex, getClass(), "Quote - TD: replace quote ds");
		}
	}

	/**
	 * A null change is ignored. Otherwise the updated quote is applied, new values are collected
	 * from the change alone, and notifyInserted runs even after a failure partway, with whatever
	 * fields were gathered.
	 */
	public void insertQuote(XmlNode change) {
		if (change == null)
			return;

		FieldMap newFields = new FieldMap();

		try {
			// Look for an updated quote in the change; if there is none,
			// build one from the H/W/T attributes.
			XmlNode quote = change.getChild("updated");
			if (quote == null) {
				String val = change.getAttribute("H");
				String srvVal = change.getAttribute("W");
				String tim = change.getAttribute("T");
				if (val != null || srvVal != null) {
					// start a new quote
					quote = new XmlNode("updated");

					if (val != null)
						quote.setAttribute("H", val);

					if (srvVal != null)
						quote.setAttribute("W", srvVal);

					if (tim != null)
						quote.setAttribute("T", tim);
				}
			}

			if (quote != null)
				updateQuote(quote);

			int i;
			for (i = 0; i < priceFields.length; i++) {
				if (change.getAttribute(priceFields[i][priceFields[i].length - 1]) == null)
					continue;

				try {
					tickSizeParser.parse(pfi, change.getAttribute(priceFields[i][priceFields[i].length - 1]));
					double val = tickSizeParser.getPrice();

					String fieldName = priceFields[i][0];

					DoubleField fld = new DoubleField(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);

					long sz = tickSizeParser.getQuantity();
					if (tickSizeParser.getQuantity() > 0L) {
						fieldName = priceFields[i][1];

						LongField sizeField = new LongField(fieldName);
						sizeField.setValue(sz);

						// Parse failures here are dropped silently, leaving that field out of the
						// inserted map.
						newFields.put(fieldName, sizeField);
					}
				}
				catch (Throwable ex) { }
			}

			ServerTime conv = ServerTime.getInstance();

			for (i = 0; i < timestampFields.length; i++) {
				String attrVal = change.getAttribute(timestampFields[i][1]);
				if (attrVal == null)
					continue;

				try {
					long val = conv.toGmtMillis(Long.parseLong(attrVal));

					String fieldName = timestampFields[i][0];

					TimeValue2 fld = new TimeValue2(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);
				}
				catch (Throwable ex) { }
			}

			for (i = 0; i < volumeFields.length; i++) {
				String attrVal = change.getAttribute(volumeFields[i][1]);
				if (attrVal == null)
					continue;

				try {
					long val = Long.parseLong(attrVal);
					String fieldName = volumeFields[i][0];

					LongField fld = new LongField(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);
				}
				catch (Throwable ex) { }
			}

			for (i = 0; i < integerFields.length; i++) {
				String attrVal = change.getAttribute(integerFields[i][1]);
				if (attrVal == null)
					continue;

				try {
					int val = Integer.parseInt(attrVal);
					String fieldName = integerFields[i][0];

					IntField fld = new IntField(fieldName);
					fld.setValue(val);

					newFields.put(fieldName, fld);
				}
				catch (Throwable ex) { }
			}

			for (i = 0; i < statusFields.length; i++) {
				String attrVal = change.getAttribute(statusFields[i][1]);
				if (attrVal == null)
					continue;

				String val = TextUtils.intern(attrVal);

				String fieldName = statusFields[i][0];

				StringField fld = new StringField(fieldName);
				fld.setValue(val);

				newFields.put(fieldName, fld);
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: insert quote ds");
		}

		notifyInserted(newFields);
		newFields.release();
	}

	/**
	 * Runs in the opposite order from replace: old values are collected and announced through
	 * notifyErased before the updated quote is applied. A null change throws inside the try and is
	 * only reported.
	 */
	public void eraseQuote(XmlNode change) {
		try {
			XmlNode orig = change.getChild("orig");
			if (orig == null)
				orig = change;
			int i;

			FieldMap oldFields = new FieldMap();

			for (i = 0; i < priceFields.length; i++) {
				if (orig.getAttribute(priceFields[i][priceFields[i].length - 1]) == null)
					continue;

				try {
					tickSizeParser.parse(pfi, orig.getAttribute(priceFields[i][priceFields[i].length - 1]));
					double val = tickSizeParser.getPrice();

					String fieldName = priceFields[i][0];

					DoubleField fld = new DoubleField(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);

					long sz = tickSizeParser.getQuantity();
					if (tickSizeParser.getQuantity() > 0L) {
						fieldName = priceFields[i][1];

						LongField sizeField = new LongField(fieldName);
						sizeField.setValue(sz);

						oldFields.put(fieldName, sizeField);
					}
				}
				catch (Throwable ex) { }
			}

			ServerTime conv = ServerTime.getInstance();

			for (i = 0; i < timestampFields.length; i++) {
				String attrVal = orig.getAttribute(timestampFields[i][1]);
				if (attrVal == null)
					continue;

				try {
					long val = conv.toGmtMillis(Long.parseLong(attrVal));

					String fieldName = timestampFields[i][0];

					TimeValue2 fld = new TimeValue2(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);
				}
				catch (Throwable ex) { }
			}

			for (i = 0; i < volumeFields.length; i++) {
				String attrVal = orig.getAttribute(volumeFields[i][1]);
				if (attrVal == null)
					continue;

				try {
					long val = Long.parseLong(attrVal);

					String fieldName = volumeFields[i][0];

					LongField fld = new LongField(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);
				}
				catch (Throwable ex) { }
			}

			for (i = 0; i < integerFields.length; i++) {
				String attrVal = orig.getAttribute(integerFields[i][1]);
				if (attrVal == null)
					continue;

				try {
					int val = Integer.parseInt(attrVal);

					String fieldName = integerFields[i][0];

					IntField fld = new IntField(fieldName);
					fld.setValue(val);

					oldFields.put(fieldName, fld);
				}
				catch (Throwable ex) { }
			}

			for (i = 0; i < statusFields.length; i++) {
				String attrVal = orig.getAttribute(statusFields[i][1]);
				if (attrVal == null)
					continue;

				String val = TextUtils.intern(attrVal);

				String fieldName = statusFields[i][0];

				StringField fld = new StringField(fieldName);
				fld.setValue(val);

				oldFields.put(fieldName, fld);
			}

			notifyErased(oldFields);
			// Released before the updated quote is applied; an exception before this line leaves
			// oldFields unreleased and listeners untold.
			oldFields.release();
			
			// Look for an updated quote in the change; if there is none,
			// build one from the H/W/T attributes.
			XmlNode quote = change.getChild("updated");
			if (quote == null) {
				String val = change.getAttribute("H");
				String srvVal = change.getAttribute("W");
				String tim = change.getAttribute("T");
				if (val != null || srvVal != null) {
					// start a new quote
					quote = new XmlNode("updated");

					if (val != null)
						quote.setAttribute("H", val);

					if (srvVal != null)
						quote.setAttribute("W", srvVal);

					if (tim != null)
						quote.setAttribute("T", tim);
				}
			}

			if (quote != null)
				updateQuote(quote);
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: erase quote ds");
		}
	}

	/**
	 * Updates the quote.
	 */

	public void updateQuote(XmlNode quote) {
		try {
			parseFields(quote);
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: update quote ds");
		}

		notifyUpdated();
	}

	/**
	 * Writes every mapped attribute into the base fields. Prices are parsed with pfi and a
	 * positive quantity goes to the row's index-1 name. Each attribute that fails to parse is
	 * skipped without affecting the others.
	 */
	private void parseFields(XmlNode quote) {
		int i;

		for (i = 0; i < priceFields.length; i++) {
			String attr[] = priceFields[i];

			String attrVal = quote.getAttribute(attr[attr.length - 1]);
			if (attrVal == null)
				continue;

			try {
				tickSizeParser.parse(pfi, attrVal);

				setPrice(attr[0], tickSizeParser.getPrice());

				if (tickSizeParser.getQuantity() > 0L)
					setLong(attr[1], tickSizeParser.getQuantity());
			}
			catch (Throwable ex) {
				// ignore
			}
		}

		// The largest of the parsed ts, lsts, stts and psts stamps overwrites ts; e.g. converted
		// T=100 and LT=250 leave ts at 250.
		long latestTimestamp = 0;
		ServerTime conv = ServerTime.getInstance();

		for (i = 0; i < timestampFields.length; i++) {
			String attrVal = quote.getAttribute(timestampFields[i][1]);
			if (attrVal == null)
				continue;

			try {
				long val = conv.toGmtMillis(Long.parseLong(attrVal));
				String attr = timestampFields[i][0];
				setTimestamp(attr, val);

				// Identity comparison holds because attr and these literals are both compile-time
				// string constants, which Java interns.
				if (attr == "ts" || attr == "lsts" || attr == "stts" || attr == "psts")
					latestTimestamp = Math.max(latestTimestamp, val);
			}
			catch (Throwable ex) { }
		}

		if (latestTimestamp > 0)
			setTimestamp("ts", latestTimestamp);

		for (i = 0; i < volumeFields.length; i++) {
			String attrVal = quote.getAttribute(volumeFields[i][1]);
			if (attrVal == null)
				continue;

			// Volumes are trimmed before parsing; timestamps are not, so padded timestamps fail
			// and are skipped.
			attrVal = attrVal.trim();
			try {
				long numVal = Long.parseLong(attrVal);
				setLong(volumeFields[i][0], numVal);
			}
			catch (Throwable ex) { }
		}

		for (i = 0; i < integerFields.length; i++) {
			String attrVal = quote.getAttribute(integerFields[i][1]);
			if (attrVal == null)
				continue;

			attrVal = attrVal.trim();
			try {
				int numVal = Integer.parseInt(attrVal);
				setInt(integerFields[i][0], numVal);
			}
			catch (Throwable ex) { }
		}

		for (i = 0; i < statusFields.length; i++) {
			String attrVal = quote.getAttribute(statusFields[i][1]);
			if (attrVal == null)
				continue;

			String val = TextUtils.intern(attrVal);

			setString(statusFields[i][0], val);
		}

		// Parses L again, so the market condition comes from the last price and not from
		// whichever attribute the price loop above parsed last.
		if (quote.getAttribute("L") != null) {
			try {
				tickSizeParser.parse(pfi, quote.getAttribute("L"));
				setBoolean("fast_market", tickSizeParser.getMarketCondition() == MarketCondition.FAST_MARKET);
				setBoolean("pre_post_trading", tickSizeParser.getMarketCondition() == MarketCondition.PRE_OR_POST_TRADING);
			}
			catch (Throwable ex) { }
		}

		// D sets both dttd and td, with td holding the date's year.
		String attrVal = quote.getAttribute("D");
		if (attrVal != null) {
			DateTime dt = DateParser.parse(attrVal);
			if (dt != null) {
				setDate("dttd", dt);
				setInt("td", dt.getYear());
			}
		}

		attrVal = quote.getAttribute("BST");
		if (attrVal != null) {
			// An empty BST clears best to NaN and leaves bst_prc_type unchanged.
			if (attrVal.length() == 0)
				setPrice("best", Double.NaN);
			else {
				try {
					tickSizeParser.parse(pfi, attrVal);

					double best = tickSizeParser.getPrice();
					// The final character picks the price type, defaulting to trade; e.g. a value
					// ending in S gives bst_prc_settlement.
					switch (attrVal.charAt(attrVal.length()-1)) {
						case 'A':
							setString("bst_prc_type", "bst_prc_ask");
							break;
						case 'B':
							setString("bst_prc_type", "bst_prc_bid");
							break;
						case 'I':
							setString("bst_prc_type", "bst_prc_open");
							break;
						case 'S':
							setString("bst_prc_type", "bst_prc_settlement");
							break;
						default:
							setString("bst_prc_type", "bst_prc_trade");
							break;
					}

					setPrice("best", best);
				}
				catch (Throwable ex) {
					ErrorReporter.report(ex, getClass(), "parse: BST from " + attrVal);
				}
			}
		}
	}

	/**
	 * Simulates an update to the quote.
	 */

	void simulateUpdate(String fields[], int count) {
		// Moves each named numeric field by count ticks; e.g. 100.0 with tick 0.25 and count 2
		// becomes roundToTick(100.5), and a negative count moves it down. Names with no number
		// field are skipped.
		try {
			Contract contract = getContract();

			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];

				NamedDouble2 prc = getFields().getNumberField(field);
				if (prc != null) {
					// Tick size is looked up at the current value, so contracts with tiered ticks
					// step by the tier of the starting price.
					double tickValue = PriceTicks.getTickSize(contract, prc.getWeight());

					// Shift the price by count ticks
					double val = PriceTicks.roundToTick(contract, prc.getWeight() + (tickValue * count));
					setPrice(field, val);
				}
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Quote - TD: simultate update");
		}

		notifyUpdated();
	}

	@Override
	public TimeWindow getThread() {
		// Null until loadSnapshot has seen two qualifying reloads, and again after halt.
		return history;
	}

	@Override
	public void halt() {
		this.history = null;
	}

	@Override
	public boolean checkFormatChanged() {
		Contract contract = getContract();
		// Refreshes pfi from the contract and returns true only if it differed; stored prices are
		// not reparsed, only later parses use the new symbol.
		if (pfi != contract.getPriceSymbol()) {
			pfi = contract.getPriceSymbol();
			return true;
		}

		return false;
	}
}
