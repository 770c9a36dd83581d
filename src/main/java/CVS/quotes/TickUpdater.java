/*
 * Applies one XML tickstream record to a quote model. applyParams first handles record-level
 * attributes: the real-time flag, tick-size format and currency factor. It then opens an update
 * batch, lets updateFields and the applyExtraParams hook record changed field names in a shared
 * set, notifies listeners when that set is non-empty, and closes the batch. updateFields holds the
 * set's lock and works in a fixed order: prices, sizes, dates and text entries, then clearing of
 * stale sizes and second open/close values, trading state, rounding parity, change and side
 * recalculation, and finally timestamps. Subclasses can change attribute-key mapping, the invert
 * flag and info-flag parsing.
 */
package CVS.quotes;

import CVS.collections.BiMap;
import CVS.collections.ObjectListView;
import CVS.collections.Pair;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Set;

/**
 * Represents basic logic of updating quotes values from an XML tickstream record.
 */
public class TickUpdater extends QuoteModel {

	/**
	 * Constructor.
	 * @param contract  contract
	 */
	protected TickUpdater(Contract contract) {
		super(contract);
	}

	@Override
	protected QuoteModel copy() {
		// Always yields a plain TickUpdater on the same contract with this model's state copied
		// in, so a subclass with extra state needs its own override.
		TickUpdater copy = new TickUpdater(getUnderlying());
		copy.copyFrom(this);
		return copy;
	}

	/**
	 * Applies XML node properties to the quotes model.
	 * @param node  XML node
	 */
	protected void applyParams(XmlNode node) {

		// Apply real-time flag (may be non-existent or invalid):
		try {
			// Boolean.valueOf gives true only for "true" in any case and false for any other text;
			// any exception is swallowed, so a bad flag never stops the record.
			String s = node.getAttribute("realtime");
			if (s != null) setActive(Boolean.valueOf(s).booleanValue());
		}
		catch (Throwable t) {}

		// Update price format:
		String tickSize = node.getAttribute("tickSize");
		// Both the format code and the tick value come from the same string, and the format
		// changes only when the code is non-blank and the value is a number.
		if (tickSize != null) {
			char g = PriceCodec.readCode(tickSize);
			double v = PriceCodec.parsePrice(tickSize);
			if (g != ' ' && isNumber(v)) 
				setFormat(g, v);
		}

		// Update currency factor:
		String cf = node.getAttribute("currencyFactor");
		if (cf != null) {
			try {
				double v = Double.parseDouble(cf);
				// Only a strictly positive factor is applied; NaN, zero or a negative value leave
				// the currency unchanged, and a parse failure is reported rather than thrown.
				if (!Double.isNaN(v) && Double.compare(v, 0.0) > 0) {
					Contract u = getUnderlying();
					Money mc = u.getCurrency();
					// Keeps the currency code and swaps in the new factor.
					u.setCurrency(new Money(mc.getCurrency(), v));
				}
			} 
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "parse currency factor");
			}
		}

		// updateFields clears this set before filling it, so the extra-params hook must run after
		// it to keep its additions; endUpdate must close every batch.
		StringSet us = beginUpdate();
		updateFields(node, us);
		applyExtraParams(node, us);
		ObjectListView fnames = us.toArray();
        // The name snapshot is taken before endUpdate, and listeners hear nothing when no field
        // changed.
        if (fnames.size() > 0) notifyUpdated(fnames);
		endUpdate(us);
	}

	/**
	 * Applies XML properties to derived instances of the quotes model.
	 * @param node   XML node
	 * @param names  field names
	 */
	protected void applyExtraParams(XmlNode node, StringSet names) {
	}

	/**
	 * Converts standard field name to the model's parameter key.
	 * By default just converts the parameter to upper case. Can be overridden in derived classes.
	 * @param name  field name
	 * @return      model's parameter key
	 */
	protected String toParamKey(String name) {
		// For example "bdsz" becomes "BDSZ". Attributes read by literal name ("realtime",
		// "tickSize", "currencyFactor", "exp", "info") bypass this mapping.
		return name.toUpperCase();
	}

	/**
	 * Returns the "inverted" flag to be set on a last price updated from the node,
	 * i.e. whether a client should take the last price as-is or as inverted.
	 * @param node  XML node
	 * @return      "inverted" flag for a last price
	 */
	protected boolean hasInvertFlag(XmlNode node) {
		// With this default, each last-price update stores a cleared P flag, which later decides
		// how "ls" is refreshed when trading stops.
		return false;
	}

	/**
	 * Updates corresponding fields according to optional XML node properties.
	 * @param node  XML node
	 * @param us    field name container for marking updated fields in it
	 */
	protected void updateFields(XmlNode node, StringSet us) {
		// A released model is left untouched, and the set is not cleared.
		if (isReleased2()) return;
		synchronized (us) { 
			us.clear();
			try {
				// The record-wide timestamp is a fallback for per-field timestamp attributes and
				// later sets the "ts" field itself.
				String qts = node.getAttribute(toParamKey("ts"));
				boolean chgUp = false;
				boolean dimLS = false;
				boolean dimBD = false;
				boolean dimAK = false;
				boolean irev = hasInvertFlag(node);
				// The prior reference price is taken before any update, falling back from last to
				// settle to previous; the parity step compares it with the new value.
				double dLS = getValueFor("ls");
				if (!isNumber(dLS)) dLS = getValueFor("st");
				if (!isNumber(dLS)) dLS = getValueFor("ps");
				BiMap fts = getTimestampMap();
				for (int i = 0; i < fts.size(); i++) {
					Pair entry = fts.getEntry(i);
					if (entry == null) continue;
					String fname = (String)entry.getFirst(), v = node.getAttribute(toParamKey(fname));
					if (v == null) continue;
					NumericCell f = getField(fname);
					if (f == null) continue;
					if (fname.equals("ls")) updateFormat(v);
					double d = parsePrice(v);
					// Zero becomes NaN unless the field allows it, and a negative price is skipped
					// unless allowed; e.g. bd="0" stores NaN and is still marked, while ak="-2"
					// changes nothing.
					if (!Double.isNaN(d) && Double.compare(d, 0.0) <= 0) {
						if (Double.compare(d, 0.0) == 0) {
							if (!isTimestampAllowed(fname)) 
								d = Double.NaN;
						}
						else if (!isFieldAllowed(fname)) 
							continue;
					}
					f.setValue(d);
					f.setFlagF(isValidPrice(v));
					if (fname == "ls") f.setFlagP(irev);
					us.addIfAbsent(fname);
					// Last or settle updates mark the last side dirty, and bid and ask mark their
					// own sides; the change is recomputed when the last side or previous price
					// changed.
					if (fname == "ls" || fname == "st") 
						dimLS = true;
					if (fname == "bd") 
						dimBD = true;
					if (fname == "ak") 
						dimAK = true;
					if (dimLS || fname == "ps") 
						chgUp = true;
					// The field's own timestamp attribute wins over the record timestamp, and a
					// blank value skips the timestamp. After a parse failure is reported, the
					// timestamp name is still marked updated.
					String sfts = getTimestampKey(fname);
					if (sfts == null) continue;
					TimeValue t = getTimestampField(sfts);
					if (t == null) continue;
					try {
						String ts = node.getAttribute(toParamKey(sfts));
						if (ts == null) ts = qts;
						if (ts == null || ts.trim().equals("")) continue;
						long tts = Long.parseLong(ts);
						t.setTimestamp(ServerTime.getInstance().toGmtMillis(tts));
					}
					catch (Throwable t2) {
						ErrorReporter.report(t2, getClass(), "timestamp");
					}
					us.addIfAbsent(sfts);
				}
				boolean vlUpd = false;
				boolean lsszUpd = false;
				// Unparseable size text stores NaN and is still marked updated; a non-String name
				// ends the loop.
				for (Iterator it = sizeNames().iterator(); it.hasNext();) {
					Object obj = null;
					String sname = null;
					try {
						obj = it.next();
						sname = (String)obj;
					}
					catch (Throwable t) {
						break;
					}
					if (sname == null) continue;
					String s = node.getAttribute(toParamKey(sname));
					if (s == null) continue;
					DoubleValue sf = getSize(sname);
					if (sf == null) continue;
					double d = Double.NaN;
					try { 
						d = Double.parseDouble(s.trim()); 
					} 
					catch (Throwable t) {}
					sf.setValue(d);
					if (sname == "vl") vlUpd = true;
					if (sname == "lssz") lsszUpd = true;
					us.addIfAbsent(sname);
				}
				// Volume grows by the last size when this record sent a last size but no volume.
				// For example, vl 1000 plus lssz 200 gives 1200, and a NaN volume becomes 200.
				if (!vlUpd && lsszUpd && isUpdatable()) {
					DoubleValue f1 = getSize("lssz");
					DoubleValue f2 = getSize("vl");
					if (f1 != null && f2 != null) {
						double dlsz = f1.getValue();
						double dvl = f2.getValue();
						if (!Double.isNaN(dlsz)) {
							dvl = Double.isNaN(dvl) ? dlsz : (dvl + dlsz);
							f2.setValue(dvl);
							us.addIfAbsent("vl");
						}
					}
				}
				// Unparseable dates are skipped, and neither dates nor text entries are added to
				// the changed-name set.
				for (Iterator it = dateNames().iterator(); it.hasNext();) {
					Object obj = null;
					String dname = null;
					try {
						obj = it.next();
						dname = (String)obj;
					}
					catch (Throwable t) {
						break;
					}
					if (dname == null) continue;
					String s = node.getAttribute(toParamKey(dname));
					if (s == null) continue;
					ContractLabel label = getDateField(dname);
					if (label == null) continue;
					DateTime d = DateParser.parse(s);
					if (d == null) continue;
					label.setContract(d);
				}
				for (Iterator it = entryNames().iterator(); it.hasNext();) {
					Object obj = null;
					String ename = null;
					try {
						obj = it.next();
						ename = (String)obj;
					}
					catch (Throwable t) {
						break;
					}
					if (ename == null) continue;
					String v = node.getAttribute(toParamKey(ename));
					if (v == null) continue;
					TextValue t = getEntry(ename);
					if (t == null) continue;
					t.setValue(v);
				}
				// When op1 arrives without op2, a valid op2 is refreshed and its timestamp reset,
				// so the old second open does not linger; cl1/cl2 below work the same way.
				if ((node.getAttribute(toParamKey("op1")) == null || node.getAttribute(toParamKey("op2")) == null)) {
					if (node.getAttribute(toParamKey("op1")) != null && node.getAttribute(toParamKey("op2")) == null) {
						NumericCell f = getField("op2");
						if (f != null) {
							if (f.isValid()) {
								f.refresh();
								getTimestampField("op2ts").reset();
								us.addIfAbsent("op2");
								us.addIfAbsent("op2ts");
							}
						}
					}
				}
				if (node.getAttribute(toParamKey("cl1")) != null && node.getAttribute(toParamKey("cl2")) == null) {
					NumericCell f = getField("cl2");
					if (f != null) {
						if (f.isValid()) {
							f.refresh();
							getTimestampField("cl2ts").reset();
							us.addIfAbsent("cl2");
							us.addIfAbsent("cl2ts");
						}
					}
				}
				// A new bid without its size attributes clears any stale sizes that still hold a
				// value.
				if (node.getAttribute(toParamKey("bd")) != null) {
					if (node.getAttribute(toParamKey("bdsz")) == null) {
						DoubleValue f = getSize("bdsz");
						if (f != null && f.hasValue()) {
							f.clear();
							us.addIfAbsent("bdsz");
						}
					}
					if (node.getAttribute(toParamKey("imbdsz")) == null) {
						DoubleValue f = getSize("imbdsz");
						if (f != null && f.hasValue()) {
							f.clear();
							us.addIfAbsent("imbdsz");
						}
					}
					if (node.getAttribute(toParamKey("outbdsz")) == null) {
						DoubleValue f = getSize("outbdsz");
						if (f != null && f.hasValue()) {
							f.clear();
							us.addIfAbsent("outbdsz");
						}
					}
				}
				// Once the bid is not a number, such as a zero turned into NaN above, every bid
				// size is cleared whatever the record sent.
				if (!isNumber(getValueFor("bd"))) {
					DoubleValue f = getSize("bdsz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("bdsz");
					}
					f = getSize("imbdsz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("imbdsz");
					}
					f = getSize("outbdsz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("outbdsz");
					}
				}
				// Ask sizes follow the same two rules as bid sizes.
				if (node.getAttribute(toParamKey("ak")) != null) {
					if (node.getAttribute(toParamKey("aksz")) == null) {
						DoubleValue f = getSize("aksz");
						if (f != null && f.hasValue()) {
							f.clear();
							us.addIfAbsent("aksz");
						}
					}
					if (node.getAttribute(toParamKey("imaksz")) == null) {
						DoubleValue f = getSize("imaksz");
						if (f != null && f.hasValue()) {
							f.clear();
							us.addIfAbsent("imaksz");
						}
					}
					if (node.getAttribute(toParamKey("outaksz")) == null) {
						DoubleValue f = getSize("outaksz");
						if (f != null && f.hasValue()) {
							f.clear();
							us.addIfAbsent("outaksz");
						}
					}
				}
				if (!isNumber(getValueFor("ak"))) {
					DoubleValue f = getSize("aksz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("aksz");
					}
					f = getSize("imaksz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("imaksz");
					}
					f = getSize("outaksz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("outaksz");
					}
				}
				// The last size follows the same rules, keyed on the last price.
				if (node.getAttribute(toParamKey("ls")) != null && node.getAttribute(toParamKey("lssz")) == null) {
					DoubleValue f = getSize("lssz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("lssz");
					}
				}
				if (!isNumber(getValueFor("ls"))) {
					DoubleValue f = getSize("lssz");
					if (f != null && f.hasValue()) {
						f.clear();
						us.addIfAbsent("lssz");
					}
				}

				// A null result leaves the trading state as it was.
				Boolean bval = parseInfoFlag(node);

				if (bval != null) setTrading(bval.booleanValue());
				if (isTrading()) {
					NumericCell f = getField("st");
					if (f != null) {
						if (f.isValid()) {
							f.refresh();
							us.addIfAbsent("st");
						}
					}
				}
				else {
					// When not trading, a last price without the P flag is refreshed. With the P
					// flag, it is refreshed only if this record updated settle but not last and
					// settle is valid. An invalid last also clears the last size.
					boolean lsupd = false;
					NumericCell f = getField("ls");
					if (f != null && f.isValid()) {
						if (f.isFlagP()) {
							ObjectListView names = us.toArray();
							if (names.indexOf("st") >= 0 && names.indexOf("ls") < 0) {
								NumericCell st = getField("st");
								if (st != null) {
									if (st.isValid()) {
										lsupd = true;
										f.refresh();
										us.addIfAbsent("ls");
									}
								}
							}
						}
						else {
							lsupd = true;
							f.refresh();
							us.addIfAbsent("ls");
						}
					}
					else lsupd = true;
					if (lsupd) {
						DoubleValue lssz = getSize("lssz");
						if (lssz != null && lssz.hasValue()) {
							lssz.clear();
							us.addIfAbsent("lssz");
						}
					}
				}
				// Rising from the old reference price to the new one picks UP, falling picks DOWN,
				// and equal or missing prices pick EVEN; e.g. 10.50 to 10.75 gives UP.
				if (dimLS) {
					double dls = getValueFor("ls");
					if (!isNumber(dls)) dls = getValueFor("st");
					if (!isNumber(dls)) dls = getValueFor("ps");
					RoundMode rm = RoundMode.EVEN;
					if (isNumber(dLS) && isNumber(dls)) { 
						int ric = Double.compare(dLS, dls);
						if (ric < 0) 
							rm = RoundMode.UP;
						else if (ric > 0) 
							rm = RoundMode.DOWN;
						else 
							rm = RoundMode.EVEN;
					}
					setParity(rm);
				}
				if (chgUp) updateChange(us);
				if (dimLS || dimBD || dimAK) 
					updateSides(dimLS, dimBD, dimAK, us);
				String exp = node.getAttribute("exp");
				if (exp != null && exp.length() > 0) 
					setExpiry(new DateTime(exp));
				// Parse failures for ts, opsts and clsts are only printed to standard error and
				// leave the field unchanged.
				if (qts != null) {
					try {
						long tts = Long.parseLong(qts);
						TimeValue t = getTimestampField("ts");
						if (t != null) {
							t.setTimestamp(ServerTime.getInstance().toGmtMillis(tts));
							us.addIfAbsent("ts");
						}
					}
					catch (Throwable t) { 
						t.printStackTrace();
					}
				}
				qts = node.getAttribute(toParamKey("opsts"));
				if (qts != null) {
					try {
						long tts = Long.parseLong(qts);
						TimeValue t = getTimestampField("opsts");
						if (t != null) {
							t.setTimestamp(ServerTime.getInstance().toGmtMillis(tts));
							us.addIfAbsent("opsts");
						}
					}
					catch (Throwable t) { 
						t.printStackTrace();
					}
				}
				qts = node.getAttribute(toParamKey("clsts"));
				if (qts != null) {
					try {
						long tts = Long.parseLong(qts);
						TimeValue t = getTimestampField("clsts");
						if (t != null) {
							t.setTimestamp(ServerTime.getInstance().toGmtMillis(tts));
							us.addIfAbsent("clsts");
						}
					}
					catch (Throwable t) { 
						t.printStackTrace();
					}
				}
				// If the quote timestamp is unset, take the latest of the other timestamps:
				TimeValue x = getTimestampField("ts");
				// Open and close session timestamps are excluded. If no other timestamp is set, t
				// stays 0 and ts is set to 0; for example, field times 1000 and 1500 give 1500.
				if (x != null && x.getTimestamp() == zeroLong()) {
					long z = zeroLong();
					long t = 0;
					for (String tname : (Set<String>) timestampNames()) {
						if (tname == null || tname == "clsts" || tname == "opsts") continue;
						TimeValue y = getTimestampField(tname);
						if (y != null && y.getTimestamp() != z) 
							t = Math.max(t, y.getTimestamp());
					}
					x.setTimestamp(t);
					us.addIfAbsent("ts");
			   }
			}
			catch (Throwable t) {
				// An exception abandons the remaining steps, but names already added stay in the
				// set, so applyParams still notifies them.
				ErrorReporter.report(t, getClass(), "update");
			}
		}
	}

	/**
	 * Parses info-flag of an XML node.
	 * @param node  XML node
	 * @return      parsed value (may be null if not recognized)
	 */
	protected Boolean parseInfoFlag(XmlNode node) {
		// Matching is exact and case-sensitive: T, B, O and C mean trading, S means not trading,
		// and anything else, including a missing attribute, yields null.
		String s = node.getAttribute("info");
		if (s != null) {
			boolean t = s.equals("T") || s.equals("B") || s.equals("O") || s.equals("C");
			boolean f = s.equals("S");
			if (t) return Boolean.TRUE;
			else if (f) return Boolean.FALSE;
		}
		return null;
	}
}
