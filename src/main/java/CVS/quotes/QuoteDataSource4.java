/*
 * Turns quote XML attributes into typed fields for one contract and notifies depth listeners.
 * initQuote and updateQuote write static attributes (format symbol, tick size, currency, formula,
 * expiry) and the mapped price, timestamp, volume, count, status and TD attributes into the
 * inherited data set, then push the pending changes to listeners and clear them. applySnapshot,
 * applyOriginal and applyUpdateDiff also route any high/low update through updateQuote, but they
 * put the rest into short-lived FieldMaps that go to listeners without being stored. A single
 * PriceParser3 is reused for every price, and pfiCode, taken from the contract or a PFI attribute,
 * controls how each price is decoded.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

class QuoteDataSource4 extends QuoteBase implements MarketDepthFeed {

	/**
	 * Listeners are walked by index in every fire method, and removal matches by identity.
	 */
	private ObjectList listeners;
	/**
	 * Each row holds the price field name, the fraction-tick field name and then the XML
	 * attribute. The price goes to the first name, and a positive tick count goes to the second.
	 */
	private static final String[][] lsFieldMap = {
		{ "ls", "lssz", "LS" }
	};
	/**
	 * Each row maps a stored field name to its XML attribute, and every value is decoded as a
	 * price with the current pfiCode.
	 */
	private static final String[][] basicFieldMap = {
		{ "hg", "HG" }, { "lw", "LW" }, { "op", "OP" }, { "op1", "O1" }, { "op2", "O2" },
		{ "cl", "CL" }, { "cl1", "C1" }, { "cl2", "C2" }, { "st", "ST" }, { "ist", "IST" },
		{ "ps", "PS" }, { "dhlmax", "DHLMAX" }, { "dhlmin", "DHLMIN" }, { "nc", "NC" }
	};
	/**
	 * applyFields reads these as compact timestamps shifted by timeZoneOffset. The snapshot,
	 * original and diff paths read them as plain longs converted through ServerTime.toGmtMillis.
	 */
	private static final String[][] timestampFieldMap = {
		{ "lsts", "LSTS" }, { "hgts", "HGTS" }, { "lwts", "LWTS" }, { "opts", "OPTS" }, { "op1ts", "O1TS" }, { "op2ts", "O2TS" },
		{ "clts", "CLTS" }, { "cl1ts", "C1TS" }, { "cl2ts", "C2TS" }, { "stts", "STTS" }, { "istts", "ISTTS" },
		{ "psts", "PSTS" }, { "opsts", "OpenSessionTS" }, { "clsts", "CloseSessionTS" }, { "ts", "TS" }
	};
	/**
	 * Parsed as long, and unparsable values are dropped without a report.
	 */
	private static final String[][] volumeFieldMap = {
		{ "vl", "TV" }, { "oi", "OI" }
	};
	/**
	 * Parsed as int, so a value outside int range throws and is dropped.
	 */
	private static final String[][] countFieldMap = {
		{ "cts", "CTS" }
	};
	/**
	 * Copied as interned strings without parsing.
	 */
	private static final String[][] statusFieldMap = {
		{ "session_status", "status" }
	};

	/**
	 * Shared by all parsing below. Its getters reflect only the most recent parse call, so each
	 * read must follow its own parse.
	 */
	private PriceParser3 priceParser;

	/**
	 * Limits static-attribute handling through FieldUpdateTracker's 25-check budget and its
	 * per-field set flags.
	 */
	private FieldUpdateTracker fieldTracker;
	/**
	 * Format symbol passed to every price decode. It starts from the contract and can be replaced
	 * by a PFI attribute or by checkFormatChanged.
	 */
	private char pfiCode;
	/**
	 * Added to every compact timestamp in applyFields.
	 */
	private long timeZoneOffset;

	public QuoteDataSource4(Contract contract, DataSource2 config) {
		super(contract, config);
		pfiCode = contract.getPriceSymbol();
		listeners = new ObjectList(1);
		priceParser = new PriceParser3(this);
		fieldTracker = new FieldUpdateTracker(contract);
		timeZoneOffset = TimeUtils.getTimeValue(contract);
	}

	/**
	 * Copies the format symbol and offset but creates fresh listeners and a fresh parser.
	 * fieldTracker is left null here, so applyStaticFields returns at once for a copy.
	 */
	public QuoteDataSource4(QuoteDataSource4 source) {
		super(source);
		pfiCode = source.pfiCode;
		timeZoneOffset = source.timeZoneOffset;
		listeners = new ObjectList(1);
		priceParser = new PriceParser3(this);
	}

	@Override
	public void release() {
		// A repeated release is a no-op, so the listener list is released only once.
		if (isReleased2()) {
			return;
		}
		listeners.release();
		super.release();
	}

	@Override
	public Object clone() {
		return new QuoteDataSource4(this);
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
	 * Sends the changes that getChange reports to each listener's onStarted and then clears them.
	 * When there are no changed fields, nothing is sent and nothing is cleared.
	 */
	private void fireUpdate() {
		DataSetFields snapshot = getChange();
		boolean hasChanges = (snapshot.getFieldCount() > 0);
		if (!hasChanges) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((DepthListener) listeners.get(i)).onStarted(this, snapshot);
		}
		clearChanges();
	}

	/**
	 * Hands a snapshot-built field set to each listener's onStopped, and an empty set sends
	 * nothing.
	 */
	private void fireChanged(DataSetFields updated) {
		boolean hasChanges = (updated.getFieldCount() > 0);
		if (!hasChanges) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((DepthListener) listeners.get(i)).onStopped(this, updated);
		}
	}

	/**
	 * Hands the set built by applyOriginal to each listener's onError, and an empty set sends
	 * nothing.
	 */
	private void fireRefreshed(DataSetFields updated) {
		boolean hasChanges = (updated.getFieldCount() > 0);
		if (!hasChanges) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((DepthListener) listeners.get(i)).onError(this, updated);
		}
	}

	/**
	 * The send depends only on the updated set being non-empty, and each listener gets the updated
	 * and original sets together.
	 */
	private void fireDiff(DataSetFields updated, DataSetFields snapshot) {
		boolean hasChanges = (updated.getFieldCount() > 0);
		if (!hasChanges) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((DepthListener) listeners.get(i)).onUpdated(this, updated, snapshot);
		}
	}

	/**
	 * Every needsUpdate call below uses one of the tracker's 25 checks, whether or not the
	 * attribute is present. There are five checks per pass, so after five passes, for example five
	 * updates with no PFI attribute, this method does nothing even for fields that were never set.
	 */
	private void applyStaticFields(XmlNode source) {
		if (fieldTracker == null || !fieldTracker.withinBudget()) {
			return;
		}
		if (fieldTracker.needsUpdate(QuoteField2.PFI)) {
			String pfi = source.getAttribute("PFI");
			// Only the first character is kept. An empty PFI leaves the flag unset, so a later
			// pass can still pick it up.
			if (pfi != null && pfi.length() > 0) {
				pfiCode = pfi.charAt(0);
				setChar("pfi", pfiCode);
				fieldTracker.addFlag(QuoteField2.PFI);
			}
		}
		if (fieldTracker.needsUpdate(QuoteField2.TICK_SIZE)) {
			String tickSize = source.getAttribute("tickSize");
			if (tickSize != null) {
				// Decodes with the pfiCode that may have just been replaced above, so PFI has to
				// be handled before the tick size.
				priceParser.parse(pfiCode, tickSize);
				setDouble("tick_size", priceParser.getPrice());
				fieldTracker.addFlag(QuoteField2.TICK_SIZE);
			}
		}
		if (fieldTracker.needsUpdate(QuoteField2.CURRENCY)) {
			String currencyFactor = source.getAttribute("currencyFactor");
			if (currencyFactor != null) {
				// A bad factor is reported and stays unflagged so it can be retried. currencyType
				// is rewritten on every pass until the factor succeeds.
				try {
					setDouble("currency_factor", Double.parseDouble(currencyFactor));
					fieldTracker.addFlag(QuoteField2.CURRENCY);
				} catch (Throwable e) {
					ErrorReporter.report(e, this.getClass(), "parse: currencyFactor");
				}
			}
			String currencyType = source.getAttribute("currencyType");
			if (currencyType != null) {
				setString("currency_type", TextUtils.intern(currencyType));
			}
		}
		if (fieldTracker.needsUpdate(QuoteField2.FORMULA)) {
			String formula = source.getAttribute("f");
			if (formula != null) {
				setString("formula", TextUtils.copyString(formula));
				fieldTracker.addFlag(QuoteField2.FORMULA);
			}
		}
		if (fieldTracker.needsUpdate(QuoteField2.EXPIRATION_DATE)) {
			String exp = source.getAttribute("exp");
			if (exp != null) {
				setDate("dtexp", DateParser.parse(exp));
				fieldTracker.addFlag(QuoteField2.EXPIRATION_DATE);
			}
		}
	}

	/**
	 * Clears the inherited state first, then always fires, so listeners receive whatever was
	 * applied before any failure.
	 */
	public void initQuote(XmlNode source) {
		resetState();
		try {
			applyStaticFields(source);
			applyFields(source);
		} catch (Throwable throwable) {
			ErrorReporter.report(throwable, this.getClass(), "init quote ds");
		}
		fireUpdate();
	}

	public void applySnapshot(XmlNode source) {
		if (source == null) {
			return;
		}
		// Uses an explicit updated child when there is one. Otherwise it builds one from top-level
		// HG and LW, carrying TS along, and TS alone builds nothing.
		XmlNode updated = source.getChild("updated");
		if (updated == null) {
			String hg = source.getAttribute("HG");
			String lw = source.getAttribute("LW");
			String ts = source.getAttribute("TS");
			if (hg != null || lw != null) {
				updated = new XmlNode("updated");
				if (hg != null) {
					updated.setAttribute("HG", hg);
				}
				if (lw != null) {
					updated.setAttribute("LW", lw);
				}
				if (ts != null) {
					updated.setAttribute("TS", ts);
				}
			}
		}
		if (updated != null) {
			// Stores these values and fires their change event through updateQuote before the
			// snapshot event below.
			updateQuote(updated);
		}
		// The snapshot values live only in this local map and are not written into the data set.
		FieldMap fields = new FieldMap();
		for (int i = 0; i < lsFieldMap.length; i++) {
			String value = source.getAttribute(lsFieldMap[i][2]);
			if (value != null) {
				priceParser.parse(pfiCode, value);
				String name = lsFieldMap[i][0];
				DoubleField field = new DoubleField(name);
				field.setValue(priceParser.getPrice());
				fields.put(name, field);
				// A zero tick count, which also covers a missing colon or unparsable ticks, adds
				// no size field.
				if (priceParser.getFractionTicks() > 0) {
					name = lsFieldMap[i][1];
					LongField field1 = new LongField(name);
					field1.setValue(priceParser.getFractionTicks());
					fields.put(name, field1);
				}
			}
		}
		for (int i = 0; i < basicFieldMap.length; i++) {
			String value = source.getAttribute(basicFieldMap[i][1]);
			if (value != null) {
				priceParser.parse(pfiCode, value);
				String name = basicFieldMap[i][0];
				DoubleField field = new DoubleField(name);
				field.setValue(priceParser.getPrice());
				fields.put(name, field);
			}
		}
		ServerTime serverTime = ServerTime.getInstance();
		for (int i = 0; i < timestampFieldMap.length; i++) {
			String value = source.getAttribute(timestampFieldMap[i][1]);
			if (value != null) {
				try {
					// A non-numeric timestamp is skipped without a report.
					long timestamp = Long.parseLong(value);
					timestamp = serverTime.toGmtMillis(timestamp);
					String name = timestampFieldMap[i][0];
					TimeValue2 field = new TimeValue2(name);
					field.setValue(timestamp);
					fields.put(name, field);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < volumeFieldMap.length; i++) {
			String value = source.getAttribute(volumeFieldMap[i][1]);
			if (value != null) {
				try {
					long count = Long.parseLong(value);
					String name = volumeFieldMap[i][0];
					LongField field = new LongField(name);
					field.setValue(count);
					fields.put(name, field);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < countFieldMap.length; i++) {
			String value = source.getAttribute(countFieldMap[i][1]);
			if (value != null) {
				try {
					int count = Integer.parseInt(value);
					String name = countFieldMap[i][0];
					IntField field = new IntField(name);
					field.setValue(count);
					fields.put(name, field);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < statusFieldMap.length; i++) {
			String value = source.getAttribute(statusFieldMap[i][1]);
			if (value != null) {
				value = TextUtils.intern(value);
				String name = statusFieldMap[i][0];
				StringField field = new StringField(name);
				field.setValue(value);
				fields.put(name, field);
			}
		}
		String td = source.getAttribute("TD");
		if (td != null) {
			// A TD that parses to 0 or fails to parse is left out.
			int level = parseTd(td);
			if (level > 0) {
				IntField field = new IntField("td");
				field.setValue(level);
				fields.put("td", field);
			}
		}
		// The map is released as soon as every listener has returned.
		fireChanged(fields);
		fields.release();
	}

	/**
	 * Fires the refresh event first and applies the HG/LW update afterwards, the reverse of
	 * applySnapshot. The LS price is read from source itself, while the other tables read from the
	 * orig child, or from source when that child is absent. source must be non-null.
	 */
	public void applyOriginal(XmlNode source) {
		XmlNode original = source.getChild("orig");
		if (original == null) {
			original = source;
		}
		FieldMap fields = new FieldMap();
		for (int i = 0; i < lsFieldMap.length; i++) {
			String value = source.getAttribute(lsFieldMap[i][2]);
			if (value != null) {
				priceParser.parse(pfiCode, value);
				String name = lsFieldMap[i][0];
				DoubleField field = new DoubleField(name);
				field.setValue(priceParser.getPrice());
				fields.put(name, field);
				if (priceParser.getFractionTicks() > 0) {
					name = lsFieldMap[i][1];
					LongField field1 = new LongField(name);
					field1.setValue(priceParser.getFractionTicks());
					fields.put(name, field1);
				}
			}
		}
		for (int i = 0; i < basicFieldMap.length; i++) {
			String value = original.getAttribute(basicFieldMap[i][1]);
			if (value != null) {
				priceParser.parse(pfiCode, value);
				String name = basicFieldMap[i][0];
				DoubleField field = new DoubleField(name);
				field.setValue(priceParser.getPrice());
				fields.put(name, field);
			}
		}
		ServerTime serverTime = ServerTime.getInstance();
		for (int i = 0; i < timestampFieldMap.length; i++) {
			String value = original.getAttribute(timestampFieldMap[i][1]);
			if (value != null) {
				try {
					long timestamp = Long.parseLong(value);
					timestamp = serverTime.toGmtMillis(timestamp);
					String name = timestampFieldMap[i][0];
					TimeValue2 field = new TimeValue2(name);
					field.setValue(timestamp);
					fields.put(name, field);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < volumeFieldMap.length; i++) {
			String value = original.getAttribute(volumeFieldMap[i][1]);
			if (value != null) {
				try {
					long count = Long.parseLong(value);
					String name = volumeFieldMap[i][0];
					LongField field = new LongField(name);
					field.setValue(count);
					fields.put(name, field);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < countFieldMap.length; i++) {
			String value = original.getAttribute(countFieldMap[i][1]);
			if (value != null) {
				try {
					int count = Integer.parseInt(value);
					String name = countFieldMap[i][0];
					IntField field = new IntField(name);
					field.setValue(count);
					fields.put(name, field);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < statusFieldMap.length; i++) {
			String value = original.getAttribute(statusFieldMap[i][1]);
			if (value != null) {
				value = TextUtils.intern(value);
				String name = statusFieldMap[i][0];
				StringField field = new StringField(name);
				field.setValue(value);
				fields.put(name, field);
			}
		}
		String td = source.getAttribute("TD");
		if (td != null) {
			int level = parseTd(td);
			if (level > 0) {
				IntField field = new IntField("td");
				field.setValue(level);
				fields.put("td", field);
			}
		}
		fireRefreshed(fields);
		fields.release();
		// The same updated-node derivation as in applySnapshot: an updated child, or HG/LW from
		// the top level.
		XmlNode updated = source.getChild("updated");
		if (updated == null) {
			String hg = source.getAttribute("HG");
			String lw = source.getAttribute("LW");
			String ts = source.getAttribute("TS");
			if (hg != null || lw != null) {
				updated = new XmlNode("updated");
				if (hg != null) {
					updated.setAttribute("HG", hg);
				}
				if (lw != null) {
					updated.setAttribute("LW", lw);
				}
				if (ts != null) {
					updated.setAttribute("TS", ts);
				}
			}
		}
		if (updated != null) {
			updateQuote(updated);
		}
	}

	/**
	 * Applies the update first and then builds paired maps. An original value is recorded only for
	 * attributes that also have a parsed updated value. Without an orig child, the original map
	 * repeats the updated values.
	 */
	public void applyUpdateDiff(XmlNode source) {
		XmlNode updated = source.getChild("updated");
		if (updated == null) {
			String hg = source.getAttribute("HG");
			String lw = source.getAttribute("LW");
			String ts = source.getAttribute("TS");
			if (hg != null || lw != null) {
				updated = new XmlNode("updated");
				if (hg != null) {
					updated.setAttribute("HG", hg);
				}
				if (lw != null) {
					updated.setAttribute("LW", lw);
				}
				if (ts != null) {
					updated.setAttribute("TS", ts);
				}
			}
		}
		if (updated != null) {
			updateQuote(updated);
		}
		XmlNode original = source.getChild("orig");
		if (original == null) {
			original = source;
		}
		FieldMap updatedFields = new FieldMap();
		FieldMap originalFields = new FieldMap();
		for (int i = 0; i < lsFieldMap.length; i++) {
			String attrName = lsFieldMap[i][2];
			String updatedValue = source.getAttribute(attrName);
			if (updatedValue != null) {
				priceParser.parse(pfiCode, updatedValue);
				String fieldName = lsFieldMap[i][0];
				DoubleField field = new DoubleField(fieldName);
				field.setValue(priceParser.getPrice());
				updatedFields.put(fieldName, field);
				if (priceParser.getFractionTicks() > 0) {
					fieldName = lsFieldMap[i][1];
					LongField lsField = new LongField(fieldName);
					lsField.setValue(priceParser.getFractionTicks());
					updatedFields.put(fieldName, lsField);
				}
				// Parsed after the updated value has been read from priceParser, because the same
				// parser is reused here.
				String originalValue = original.getAttribute(attrName);
				if (originalValue != null) {
					priceParser.parse(pfiCode, originalValue);
					fieldName = lsFieldMap[i][0];
					field = new DoubleField(fieldName);
					field.setValue(priceParser.getPrice());
					originalFields.put(fieldName, field);
					if (priceParser.getFractionTicks() > 0) {
						fieldName = lsFieldMap[i][1];
						LongField lsField = new LongField(fieldName);
						lsField.setValue(priceParser.getFractionTicks());
						originalFields.put(fieldName, lsField);
					}
				}
			}
		}
		for (int i = 0; i < basicFieldMap.length; i++) {
			String attrName = basicFieldMap[i][1];
			String updatedValue = source.getAttribute(attrName);
			if (updatedValue != null) {
				priceParser.parse(pfiCode, updatedValue);
				String fieldName = basicFieldMap[i][0];
				DoubleField field = new DoubleField(fieldName);
				field.setValue(priceParser.getPrice());
				updatedFields.put(fieldName, field);
				String originalValue = original.getAttribute(attrName);
				if (originalValue != null) {
					priceParser.parse(pfiCode, originalValue);
					fieldName = basicFieldMap[i][0];
					field = new DoubleField(fieldName);
					field.setValue(priceParser.getPrice());
					originalFields.put(fieldName, field);
				}
			}
		}
		ServerTime serverTime = ServerTime.getInstance();
		for (int i = 0; i < timestampFieldMap.length; i++) {
			String attrName = timestampFieldMap[i][1];
			String updatedValue = source.getAttribute(attrName);
			if (updatedValue != null) {
				try {
					long timestamp = Long.parseLong(updatedValue);
					timestamp = serverTime.toGmtMillis(timestamp);
					String fieldName = timestampFieldMap[i][0];
					TimeValue2 field = new TimeValue2(fieldName);
					field.setValue(timestamp);
					updatedFields.put(fieldName, field);
				} catch (Throwable throwable) {
					// A bad updated value also skips its original counterpart.
					continue;
				}
				String originalValue = original.getAttribute(attrName);
				if (originalValue != null) {
					try {
						long timestamp = Long.parseLong(originalValue);
						timestamp = serverTime.toGmtMillis(timestamp);
						String fieldName = timestampFieldMap[i][0];
						TimeValue2 field = new TimeValue2(fieldName);
						field.setValue(timestamp);
						originalFields.put(fieldName, field);
					} catch (Throwable throwable) {
					}
				}
			}
		}
		for (int i = 0; i < volumeFieldMap.length; i++) {
			String attrName = volumeFieldMap[i][1];
			String updatedValue = source.getAttribute(attrName);
			if (updatedValue != null) {
				try {
					long volume = Long.parseLong(updatedValue);
					String fieldName = volumeFieldMap[i][0];
					LongField field = new LongField(fieldName);
					field.setValue(volume);
					updatedFields.put(fieldName, field);
				} catch (Throwable throwable) {
					continue;
				}
				String originalValue = original.getAttribute(attrName);
				if (originalValue != null) {
					try {
						long volume = Long.parseLong(originalValue);
						String fieldName = volumeFieldMap[i][0];
						LongField field = new LongField(fieldName);
						field.setValue(volume);
						originalFields.put(fieldName, field);
					} catch (Throwable throwable) {
					}
				}
			}
		}
		for (int i = 0; i < countFieldMap.length; i++) {
			String attrName = countFieldMap[i][1];
			String updatedValue = source.getAttribute(attrName);
			if (updatedValue != null) {
				try {
					int count = Integer.parseInt(updatedValue);
					String fieldName = countFieldMap[i][0];
					IntField field = new IntField(fieldName);
					field.setValue(count);
					updatedFields.put(fieldName, field);
				} catch (Throwable throwable) {
					continue;
				}
				String originalValue = original.getAttribute(attrName);
				if (originalValue != null) {
					try {
						int count = Integer.parseInt(originalValue);
						String fieldName = countFieldMap[i][0];
						IntField field = new IntField(fieldName);
						field.setValue(count);
						originalFields.put(fieldName, field);
					} catch (Throwable throwable) {
					}
				}
			}
		}
		for (int i = 0; i < statusFieldMap.length; i++) {
			String attrName = statusFieldMap[i][1];
			String updatedValue = source.getAttribute(attrName);
			if (updatedValue != null) {
				updatedValue = TextUtils.intern(updatedValue);
				try {
					String fieldName = statusFieldMap[i][0];
					StringField field = new StringField(fieldName);
					field.setValue(updatedValue);
					updatedFields.put(fieldName, field);
				} catch (Throwable throwable) {
					continue;
				}
				String originalValue = original.getAttribute(attrName);
				if (originalValue != null) {
					originalValue = TextUtils.intern(originalValue);
					try {
						String fieldName = statusFieldMap[i][0];
						StringField field = new StringField(fieldName);
						field.setValue(originalValue);
						originalFields.put(fieldName, field);
					} catch (Throwable throwable) {
					}
				}
			}
		}
		String td = source.getAttribute("TD");
		if (td != null) {
			int level = parseTd(td);
			if (level > 0) {
				IntField field = new IntField("td");
				field.setValue(level);
				updatedFields.put("td", field);
			}
		}
		// The original TD is read independently of whether an updated TD was found.
		String tdOrig = original.getAttribute("TD");
		if (tdOrig != null) {
			int level = parseTd(tdOrig);
			if (level > 0) {
				IntField field = new IntField("td");
				field.setValue(level);
				originalFields.put("td", field);
			}
		}
		// Both maps are released together after all listeners have seen them.
		fireDiff(updatedFields, originalFields);
		updatedFields.release();
		originalFields.release();
	}

	/**
	 * Like initQuote but without resetState, so values accumulate across calls. A failure part-way
	 * still fires whatever was set before it.
	 */
	public void updateQuote(XmlNode source) {
		try {
			applyStaticFields(source);
			applyFields(source);
		} catch (Throwable throwable) {
			ErrorReporter.report(throwable, this.getClass(), "update quote ds");
		}
		fireUpdate();
	}

	/**
	 * Writes each parsed attribute into the inherited data set. The changes collect until the
	 * caller's fireUpdate sends and clears them.
	 */
	private void applyFields(XmlNode source) {
		for (int i = 0; i < lsFieldMap.length; i++) {
			String value = source.getAttribute(lsFieldMap[i][2]);
			if (value != null) {
				priceParser.parse(pfiCode, value);
				setPrice(lsFieldMap[i][0], priceParser.getPrice());
				if (priceParser.getFractionTicks() > 0) {
					setLong(lsFieldMap[i][1], priceParser.getFractionTicks());
				}
			}
		}
		for (int i = 0; i < basicFieldMap.length; i++) {
			String value = source.getAttribute(basicFieldMap[i][1]);
			if (value != null) {
				priceParser.parse(pfiCode, value);
				setPrice(basicFieldMap[i][0], priceParser.getPrice());
			}
		}
		for (int i = 0; i < timestampFieldMap.length; i++) {
			String value = source.getAttribute(timestampFieldMap[i][1]);
			if (value != null) {
				try {
					// If the timestamp does not parse, the field is dropped without a report.
					long timestamp = Timestamps.parseCompactTimestamp(value) + timeZoneOffset;
					setTimestamp(timestampFieldMap[i][0], timestamp);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < volumeFieldMap.length; i++) {
			String value = source.getAttribute(volumeFieldMap[i][1]);
			if (value != null) {
				// Trimmed so that surrounding whitespace does not make parseLong throw. The
				// snapshot paths do not trim.
				value = value.trim();
				try {
					long count = Long.parseLong(value);
					setLong(volumeFieldMap[i][0], count);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < countFieldMap.length; i++) {
			String value = source.getAttribute(countFieldMap[i][1]);
			if (value != null) {
				value = value.trim();
				try {
					int count = Integer.parseInt(value);
					setInt(countFieldMap[i][0], count);
				} catch (Throwable throwable) {
				}
			}
		}
		for (int i = 0; i < statusFieldMap.length; i++) {
			String value = source.getAttribute(statusFieldMap[i][1]);
			if (value != null) {
				value = TextUtils.intern(value);
				setString(statusFieldMap[i][0], value);
			}
		}
		String ls = source.getAttribute("LS");
		if (ls != null) {
			// Any LS attribute sets fast_market from its fraction mark and also clears
			// pre_post_trading.
			setBoolean("fast_market", PriceCodec.hasFractionMark(ls));
			setBoolean("pre_post_trading", false);
		}
		String td = source.getAttribute("TD");
		if (td != null) {
			int level = parseTd(td);
			if (level > 0) {
				setInt("td", level);
			}
		}
	}

	// Uses only the last two digits, without leading zeros; 0 when unparsable.
	private int parseTd(String raw) {
		try {
			// Example: "105" becomes "05" and then "5", giving 5. "100" becomes "00" and then "",
			// which fails to parse and gives 0. Input of one or two characters, such as "07", is
			// parsed as is and gives 7.
			if (raw.length() > 2) {
				for (raw = raw.substring(raw.length() - 2); raw.startsWith("0"); raw = raw.substring(1)) {
				}
			}
			int level = Integer.parseInt(raw);
			return level;
		} catch (Throwable throwable) {
			return 0;
		}
	}

	@Override
	public TimeWindow getThread() {
		// No time window is supplied, and halt below has nothing to stop.
		return null;
	}

	@Override
	public void halt() {
	}

	@Override
	public boolean checkFormatChanged() {
		// Re-reads the contract's symbol. A true result means pfiCode was replaced and later
		// prices decode with the new symbol.
		Contract contract = getContract();
		if (pfiCode != contract.getPriceSymbol()) {
			pfiCode = contract.getPriceSymbol();
			return true;
		}
		return false;
	}
}
