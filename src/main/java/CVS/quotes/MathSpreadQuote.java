/*
 * Maintains a quote for a formula instrument whose prices, sizes, timestamps, expiry and
 * adjustment are computed from the quotes of its legs. The constructor copies the leg quotes and
 * seeds spreadCalc with each leg's prices and sizes. It then picks a display format and runs one
 * full recompute with every known key marked as changed. Only after that does it register itself
 * as a listener on each leg. Leg callbacks either forward to the watcher's settings object or pass
 * the changed keys to updateDerivedFields. That method recomputes only the affected groups,
 * collects the written keys in dirtyKeys and notifies listeners once.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractType;
import CVS.contract.FormulaInstrument;
import CVS.contract.LegSlot;
import CVS.contract.PriceCodec;
import CVS.contract.TimeBasis;
import CVS.contract.TypedContract;
import CVS.contract.WeightedLeg;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.G.expression.EmpiricalAnalyzer;

import java.util.Hashtable;
import java.util.Iterator;

public class MathSpreadQuote extends QuoteModel
	implements SyntheticQuoteListener {
	/**
	 * Leg quotes, which may include nulls. The loops in findLegQuote, isTrading, isReloaded, copy
	 * and release skip null entries. Each leg is matched to a formula slot by comparing its
	 * underlying contract with the slot's security.
	 */
	private ObjectList legs;
	/**
	 * Keys written during one updateDerivedFields pass. It is cleared at the start and after
	 * notifyUpdated. computeSpreadValues also appends to it and is only called from inside that
	 * pass.
	 */
	private ObjectList dirtyKeys;
	/**
	 * Holds each leg's ask and bid prices and sizes. Its getBid, getAsk, getBidQuantity and
	 * getAskQuantity supply this quote's own "bd", "ak", "bdsz" and "aksz".
	 */
	private SpreadQuote spreadCalc;
	/**
	 * Set from EmpiricalAnalyzer.isValid on the formula; updateDerivedFields recomputes "hg" and
	 * "lw" only when it is true.
	 */
	private boolean useCsvTimestamps;

	protected MathSpreadQuote(FormulaInstrument instrument, ObjectListView legQuotes) {
		super(instrument);
		this.legs = new ObjectList(legQuotes.size());
		this.legs.addAll(legQuotes);
		this.dirtyKeys = new ObjectList(5);
		this.spreadCalc = new SpreadQuote(this, instrument);

		int index;
		QuoteModel leg;
		Contract contract;
		// Seeds spreadCalc before the first recompute. lookupKey lets synthetic-price legs read
		// their type's primary code instead of "ak" or "bd".
		for (index = 0; index < legQuotes.size(); ++index) {
			leg = (QuoteModel) legQuotes.get(index);
			if (leg != null) {
				contract = leg.getUnderlying();
				String askKey = this.lookupKey(contract, "ak");
				String bidKey = this.lookupKey(contract, "bd");
				double ask = leg.getValueFor(askKey);
				double bid = leg.getValueFor(bidKey);
				double askSize = leg.getNumber("aksz");
				double bidSize = leg.getNumber("bdsz");
				this.spreadCalc.setLegPrices(contract, ask, askSize);
				this.spreadCalc.setLegQuotes(contract, bid, bidSize);
			}
		}

		this.selectLeadingLeg(instrument);
		// Gathers every field, timestamp, size, date and entry name, plus "ss" and "ca". The first
		// updateDerivedFields pass therefore sees all of them as changed, though it acts only on
		// the keys it recognises.
		ObjectList keys = new ObjectList();
		String key;
		Iterator names = this.fieldNames().iterator();

		while (names.hasNext()) {
			key = (String) names.next();
			if (key != null) {
				keys.add(key);
			}
		}

		names = this.timestampNames().iterator();

		while (names.hasNext()) {
			key = (String) names.next();
			if (key != null) {
				keys.add(key);
			}
		}

		names = this.sizeNames().iterator();

		while (names.hasNext()) {
			key = (String) names.next();
			if (key != null) {
				keys.add(key);
			}
		}

		names = this.dateNames().iterator();

		while (names.hasNext()) {
			key = (String) names.next();
			if (key != null) {
				keys.add(key);
			}
		}

		names = this.entryNames().iterator();

		while (names.hasNext()) {
			key = (String) names.next();
			if (key != null) {
				keys.add(key);
			}
		}

		keys.add("ss");
		keys.add("ca");
		EmpiricalAnalyzer analyzer = new EmpiricalAnalyzer(instrument.getFormula());
		// Must be set before updateDerivedFields runs, because that method reads it when deciding
		// on "hg" and "lw".
		this.useCsvTimestamps = analyzer.isValid();
		this.updateDerivedFields(keys.getView());
		keys.release();

		// Listeners are added last, so no leg callback can trigger a recompute before the fields
		// and flags above are in place.
		for (index = 0; index < legQuotes.size(); ++index) {
			leg = (QuoteModel) legQuotes.get(index);
			if (leg != null) {
				leg.addListener(this);
			}
		}

	}

	@Override
	protected void release() {
		// Skipped when isReleased2 already reports true. Listeners are removed before the lists
		// are released, so no leg callback reaches a released list.
		if (!this.isReleased2()) {
			for (int index = 0; index < this.legs.size(); ++index) {
				QuoteModel leg = (QuoteModel) this.legs.get(index);
				if (leg != null) {
					leg.removeListener((SyntheticQuoteListener) this);
				}
			}

			this.spreadCalc.release();
			this.dirtyKeys.release();
			this.legs.release();
			super.release();
		}
	}

	@Override
	protected void initFields(Hashtable fields) {
		super.initFields(fields);
	}

	@Override
	protected boolean isFieldAllowed(String key) {
		return true;
	}

	@Override
	protected boolean isTimestampAllowed(String key) {
		return true;
	}

	@Override
	protected String formatPrice(double price) {
		// The format is updated for each price before formatting, so the character passed to
		// PriceCodec matches that value.
		this.updateFormatFor(price);
		return PriceCodec.formatValue(this.getFormatChar(), price);
	}

	// Uses the price format of the leg with the finest tick, but only when every leg weight is a whole number.
	private void selectLeadingLeg(FormulaInstrument instrument) {
		// Char 32 is a space and marks "no symbol chosen"; it is also the value that makes a leg
		// abort the selection.
		char symbol = 32;
		double tickSize = Double.NaN;
		ObjectListView weightedLegs = instrument.getWeightedLegs();

		for (int index = 0; index < weightedLegs.size(); ++index) {
			WeightedLeg weightedLeg = (WeightedLeg) weightedLegs.get(index);
			Contract security = weightedLeg.getSecurity();
			char legSymbol = security.getPriceSymbol();
			// Any leg without a symbol leaves the format untouched.
			if (legSymbol == 32) {
				return;
			}

			double legTickSize = security.getTickSize();
			// The first leg sets the candidate, and later legs replace it only with a strictly
			// smaller tick. Under Double.compare a NaN tick never beats a number. Example: ticks
			// 0.25 then 0.01 pick the second leg's symbol with tick 0.01.
			if (symbol == 32) {
				symbol = legSymbol;
				tickSize = legTickSize;
			} else if (Double.compare(legTickSize, tickSize) < 0) {
				symbol = legSymbol;
				tickSize = legTickSize;
			}

			double weight = weightedLeg.getWeight();
			// A weight such as 2.0 or -1.0 passes, but 0.5 or NaN clears the choice and stops the
			// scan, so no format is set. Legs after the failing one are never examined.
			if (Double.isNaN(weight) || Double.compare(weight, Math.round(weight)) != 0) {
				symbol = 32;
				tickSize = Double.NaN;
				break;
			}
		}

		if (symbol != 32) {
			// A NaN tick only survives when the first leg reported it and no later leg had a
			// smaller one; the symbol's unit is then used instead.
			if (Double.isNaN(tickSize)) {
				tickSize = PriceCodec.getUnit(symbol);
			}

			this.setFormat(symbol, tickSize);
		}
	}

	@Override
	protected void initDates(Hashtable fields) {
		super.initDates(fields);
	}

	@Override
	protected void initEntries(Hashtable fields) {
		super.initEntries(fields);
	}

	private String lookupKey(Contract contract, String defaultKey) {
		// Non-synthetic contracts and the NC type use the given key. Other types use
		// PriceQuote.primaryCode, falling back to the given key when that returns null.
		if (!ContractFactory.getInstance().isSynthPrice(contract)) {
			return defaultKey;
		} else {
			ContractType type = ((TypedContract) contract).getType();
			if (type == ContractType.NC) {
				return defaultKey;
			} else {
				String code = PriceQuote.primaryCode(type);
				return code == null ? defaultKey : code;
			}
		}
	}

	private String lookupTimestampKey(Contract contract, String defaultKey) {
		// Follows the same choice as lookupKey, then maps the primary code through
		// getTimestampMap, falling back to the given key when no mapping exists.
		if (!ContractFactory.getInstance().isSynthPrice(contract)) {
			return defaultKey;
		} else {
			ContractType type = ((TypedContract) contract).getType();
			if (type == ContractType.NC) {
				return defaultKey;
			} else {
				String code = PriceQuote.primaryCode(type);
				if (code == null) {
					return defaultKey;
				} else {
					String timestampKey = (String) this.getTimestampMap().get(code);
					return timestampKey == null ? defaultKey : timestampKey;
				}
			}
		}
	}

	// Recomputes the spread's own fields from its legs for the changed keys.
	private void updateDerivedFields(ObjectListView changedKeys) {
		// Does nothing once released, so late leg callbacks are ignored.
		if (!this.isReleased2()) {
			boolean psChanged = false;
			boolean lastChanged = false;
			boolean bidChanged = false;
			boolean askChanged = false;
			boolean expiryChanged = false;
			boolean tdChanged = false;
			boolean lowChanged = changedKeys.indexOfEqual("lw") != -1;
			boolean highChanged = changedKeys.indexOfEqual("hg") != -1;
			boolean caChanged = changedKeys.indexOfEqual("ca") != -1;

			// "ls" and "st" both set lastChanged. "ps", "td" and "dtexp" set their own flags. "bd"
			// and "ak" count only while spreadCalc.hasLegs() is true, and any other key is ignored
			// here.
			for (int index = 0; index < changedKeys.size(); ++index) {
				String key = (String) changedKeys.get(index);
				if (key != null) {
					if (!key.equals("ls") && !key.equals("st")) {
						if (key.equals("ps")) {
							psChanged = true;
						} else if (key.equals("td")) {
							tdChanged = true;
						} else if (key.equals("dtexp")) {
							expiryChanged = true;
						} else if (this.spreadCalc.hasLegs()) {
							if (key.equals("bd")) {
								bidChanged = true;
							}

							if (key.equals("ak")) {
								askChanged = true;
							}
						}
					} else {
						lastChanged = true;
					}
				}
			}

			// When no recognised key changed, nothing is written and no listener is notified.
			if (lastChanged || psChanged || bidChanged || askChanged || tdChanged || expiryChanged || lowChanged || highChanged || caChanged) {
				this.dirtyKeys.clear();
				FormulaInstrument instrument;
				ObjectListView slots;
				QuoteModel legQuote;
				Contract security;
				// Takes "td" from the leg with the latest "ts" timestamp; ties go to the later
				// slot because the test uses >=. Example: legs (ts 100, td 5) and (ts 200, td 7)
				// give 7. The value is written only when positive.
				if (tdChanged) {
					instrument = (FormulaInstrument) this.getUnderlying();
					slots = instrument.loadPriceRecord();
					long latest = 0L;
					int td = 0;

					for (int index = 0; index < slots.size(); ++index) {
						LegSlot slot = (LegSlot) slots.get(index);
						if (slot != null) {
							security = slot.getSecurity();
							legQuote = this.findLegQuote(security);
							if (legQuote != null) {
								long timestamp = legQuote.getTimestamp("ts");
								if (timestamp >= latest) {
									latest = timestamp;
									td = (int) legQuote.getRoundedLong("td");
								}
							}
						}
					}

					if (td > 0) {
						this.getSize("td").setValue(td);
						this.dirtyKeys.add("td");
					}
				}

				// Each slot receives its leg's "ps" value, and the formula result becomes this
				// quote's "ps". "psts" is the largest leg "psts" above zero, otherwise 0. The next
				// block may overwrite "ps" again.
				if (psChanged) {
					instrument = (FormulaInstrument) this.getUnderlying();
					slots = instrument.loadPriceRecord();
					long latest = 0L;

					double value;
					for (int index = 0; index < slots.size(); ++index) {
						LegSlot slot = (LegSlot) slots.get(index);
						if (slot != null) {
							security = slot.getSecurity();
							legQuote = this.findLegQuote(security);
							if (legQuote != null) {
								value = legQuote.getValueFor(this.lookupKey(security, "ps"));
								long timestamp = legQuote.getTimestamp("psts");
								slot.setWeight(value);
								if (timestamp > latest) {
									latest = timestamp;
								}
							}
						}
					}

					value = instrument.evaluate(slots);
					instrument.unlockLegs(slots);
					this.getField("ps").setValue(value);
					this.dirtyKeys.add("ps");
					this.getTimestampField("psts").setTimestamp(latest);
					this.dirtyKeys.add("psts");
				}

				// Each leg contributes "ls", or "st" when "ls" is NaN, or "ps" when both are NaN.
				// If every matched leg used "st", the result goes to "st" and "ls" is cleared. If
				// any leg used "ls", the result goes to "ls" and "st" is cleared. Otherwise it
				// goes to "ps" and both are cleared. Example: one leg with ls 10 and another with
				// only st 8 give ls = formula(10, 8).
				if (lastChanged || psChanged) {
					try {
						instrument = (FormulaInstrument) this.getUnderlying();
						slots = instrument.loadPriceRecord();
						long latest = 0L;
						boolean allSettled = true;
						boolean anyLast = false;

						double value;
						for (int index = 0; index < slots.size(); ++index) {
							LegSlot slot = (LegSlot) slots.get(index);
							if (slot != null) {
								Contract legContract = slot.getSecurity();
								QuoteModel quote = this.findLegQuote(legContract);
								if (quote != null) {
									value = quote.getValueFor(this.lookupKey(legContract, "ls"));
									long timestamp;
									if (Double.isNaN(value)) {
										value = quote.getValueFor(this.lookupKey(legContract, "st"));
										if (Double.isNaN(value)) {
											value = quote.getValueFor(this.lookupKey(legContract, "ps"));
											timestamp = quote.getTimestamp("psts");
											allSettled = false;
										} else {
											timestamp = quote.getTimestamp("stts");
										}
									} else {
										allSettled = false;
										anyLast = true;
										timestamp = quote.getTimestamp("lsts");
									}

									slot.setWeight(value);
									if (timestamp > latest) {
										latest = timestamp;
									}
								}
							}
						}

						value = instrument.evaluate(slots);
						instrument.unlockLegs(slots);
						if (allSettled) {
							this.getField("st").setValue(value);
							this.dirtyKeys.add("st");
							this.getTimestampField("stts").setTimestamp(latest);
							this.dirtyKeys.add("stts");
							if (!Double.isNaN(this.getField("ls").getValue())) {
								this.getField("ls").setValue(Double.NaN);
								this.dirtyKeys.add("ls");
								this.getTimestampField("lsts").setTimestamp(0L);
								this.dirtyKeys.add("lsts");
							}
						} else if (anyLast) {
							this.getField("ls").setValue(value);
							this.dirtyKeys.add("ls");
							this.getTimestampField("lsts").setTimestamp(latest);
							this.dirtyKeys.add("lsts");
							if (!Double.isNaN(this.getField("st").getValue())) {
								this.getField("st").setValue(Double.NaN);
								this.dirtyKeys.add("st");
								this.getTimestampField("stts").setTimestamp(0L);
								this.dirtyKeys.add("stts");
							}
						} else {
							this.getField("ps").setValue(value);
							this.dirtyKeys.add("ps");
							this.getTimestampField("psts").setTimestamp(latest);
							this.dirtyKeys.add("psts");
							if (!Double.isNaN(this.getField("st").getValue())) {
								this.getField("st").setValue(Double.NaN);
								this.dirtyKeys.add("st");
								this.getTimestampField("stts").setTimestamp(0L);
								this.dirtyKeys.add("stts");
							}

							if (!Double.isNaN(this.getField("ls").getValue())) {
								this.getField("ls").setValue(Double.NaN);
								this.dirtyKeys.add("ls");
								this.getTimestampField("lsts").setTimestamp(0L);
								this.dirtyKeys.add("lsts");
							}
						}
					} catch (Throwable error) {
						// The error is reported and the remaining groups still run in the same
						// pass.
						ErrorReporter.report(error, this.getClass(), "Math Spread Leg LS updated");
					}
				}

				double netChange;
				// "nc" is last minus previous, where last is this quote's "ls" or, when that is
				// NaN, "st". "pnc" is skipped when previous is NaN or zero. Example: ls 105 and ps
				// 100 give nc 5 and pnc 5.0. With ps -50 and ls -45, nc is 5 and pnc is 10.0
				// because the divisor is absolute.
				if (lastChanged || psChanged) {
					double last = this.getValueFor("ls");
					if (Double.isNaN(last)) {
						last = this.getValueFor("st");
					}

					double previous = this.getValueFor("ps");
					netChange = last - previous;
					this.getField("nc").setValue(netChange);
					this.dirtyKeys.add("nc");
					if (!Double.isNaN(previous) && Double.compare(previous, 0.0D) != 0) {
						double percentChange = netChange * 100.0D / Math.abs(previous);
						this.getSize("pnc").setValue(percentChange);
						this.dirtyKeys.add("pnc");
					}
				}

				// Every leg is re-read, not only the one that changed. Leg timestamps combine as
				// the maximum of the positive values, staying zeroLong when none is positive.
				if (bidChanged || askChanged) {
					long bidTimestamp = this.zeroLong();
					long askTimestamp = this.zeroLong();
					ObjectListView legSlots = ((FormulaInstrument) this.getUnderlying()).loadPriceRecord();

					for (int index = 0; index < legSlots.size(); ++index) {
						LegSlot slot = (LegSlot) legSlots.get(index);
						if (slot != null) {
							Contract legContract = slot.getSecurity();
							QuoteModel quote = this.findLegQuote(legContract);
							if (quote != null) {
								String askKey = this.lookupKey(legContract, "ak");
								String bidKey = this.lookupKey(legContract, "bd");
								double legAsk = quote.getValueFor(askKey);
								double legBid = quote.getValueFor(bidKey);
								double legAskSize = quote.getNumber("aksz");
								double legBidSize = quote.getNumber("bdsz");
								this.spreadCalc.setLegPrices(legContract, legAsk, legAskSize);
								this.spreadCalc.setLegQuotes(legContract, legBid, legBidSize);
								String askTimestampKey = this.lookupTimestampKey(legContract, "akts");
								String bidTimestampKey = this.lookupTimestampKey(legContract, "bdts");
								long legAskTimestamp = quote.getTimestamp(askTimestampKey);
								long legBidTimestamp = quote.getTimestamp(bidTimestampKey);
								if (this.isPositive(legAskTimestamp)) {
									if (this.isPositive(askTimestamp)) {
										askTimestamp = Math.max(askTimestamp, legAskTimestamp);
									} else {
										askTimestamp = legAskTimestamp;
									}
								}

								if (this.isPositive(legBidTimestamp)) {
									if (this.isPositive(bidTimestamp)) {
										bidTimestamp = Math.max(bidTimestamp, legBidTimestamp);
									} else {
										bidTimestamp = legBidTimestamp;
									}
								}
							}
						}
					}

					double bid = this.spreadCalc.getBid();
					double ask = this.spreadCalc.getAsk();
					// "ak" and "bd" are written only when the field exists, while sizes and
					// timestamps are always written.
					NumericCell askField = this.getField("ak");
					if (askField != null) {
						askField.setValue(ask);
						this.dirtyKeys.add("ak");
					}

					NumericCell bidField = this.getField("bd");
					if (bidField != null) {
						bidField.setValue(bid);
						this.dirtyKeys.add("bd");
					}

					double bidSize = this.spreadCalc.getBidQuantity();
					double askSize = this.spreadCalc.getAskQuantity();
					this.getSize("aksz").setValue(askSize);
					this.dirtyKeys.add("aksz");
					this.getSize("bdsz").setValue(bidSize);
					this.dirtyKeys.add("bdsz");
					this.getTimestampField("akts").setTimestamp(askTimestamp);
					this.dirtyKeys.add("akts");
					this.getTimestampField("bdts").setTimestamp(bidTimestamp);
					this.dirtyKeys.add("bdts");
				}

				// Uses the earliest non-null leg expiry, or null when no leg has one; "dtexp" is
				// marked either way.
				if (expiryChanged) {
					DateTime earliest = null;
					ObjectListView legSlots = ((FormulaInstrument) this.getUnderlying()).loadPriceRecord();

					for (int index = 0; index < legSlots.size(); ++index) {
						LegSlot slot = (LegSlot) legSlots.get(index);
						if (slot != null) {
							Contract legContract = slot.getSecurity();
							QuoteModel quote = this.findLegQuote(legContract);
							if (quote != null) {
								DateTime expiry = quote.getExpiry();
								if (expiry != null && (earliest == null || expiry.getMillis() < earliest.getMillis())) {
									earliest = expiry;
								}
							}
						}
					}

					this.setExpiry(earliest);
					this.dirtyKeys.add("dtexp");
				}

				if (this.useCsvTimestamps) {
					if (highChanged) {
						this.computeSpreadValues("hg", "hgts");
					}

					if (lowChanged) {
						this.computeSpreadValues("lw", "lwts");
					}
				}

				// The first leg in slot order with a non-null adjustment wins. "ca" is marked only
				// when such a leg is found.
				if (caChanged) {
					instrument = (FormulaInstrument) this.getUnderlying();
					slots = instrument.loadPriceRecord();

					for (int index = 0; index < slots.size(); ++index) {
						LegSlot slot = (LegSlot) slots.get(index);
						if (slot != null) {
							Contract legContract = slot.getSecurity();
							QuoteModel quote = this.findLegQuote(legContract);
							if (quote != null) {
								Adjustment adjustment = quote.getAdjustment();
								if (adjustment != null) {
									this.setAdjustment(adjustment);
									this.dirtyKeys.add("ca");
									break;
								}
							}
						}
					}
				}

				// setTrading receives the combined leg trading state before the listeners are told
				// of the changed keys.
				boolean trading = this.isTrading();
				this.setTrading(trading);
				// Listeners get all keys written in this pass at once. The list is cleared
				// afterwards so the next pass starts empty.
				this.notifyUpdated(this.dirtyKeys.getView());
				this.dirtyKeys.clear();
			}
		}

	}

	/**
	 * Sets each slot's weight to the leg's valueKey value, evaluates the formula into this quote's
	 * valueKey and stores the largest positive leg timestamp under timestampKey. If an error is
	 * thrown, it is reported and nothing after the failing step is written.
	 */
	private void computeSpreadValues(String valueKey, String timestampKey) {
		try {
			FormulaInstrument instrument = (FormulaInstrument) this.getUnderlying();
			ObjectListView slots = instrument.loadPriceRecord();
			long latest = 0L;

			int index;
			for (index = 0; index < slots.size(); ++index) {
				LegSlot slot = (LegSlot) slots.get(index);
				if (slot != null) {
					Contract security = slot.getSecurity();
					QuoteModel quote = this.findLegQuote(security);
					if (quote != null) {
						double legValue = quote.getValueFor(this.lookupKey(security, valueKey));
						slot.setWeight(legValue);
						long timestamp = quote.getTimestamp(timestampKey);
						if (timestamp > latest) {
							latest = timestamp;
						}
					}
				}
			}

			double value = instrument.evaluate(slots);
			instrument.unlockLegs(slots);
			this.getField(valueKey).setValue(value);
			this.dirtyKeys.add(valueKey);
			this.getTimestampField(timestampKey).setTimestamp(latest);
			this.dirtyKeys.add(timestampKey);
		} catch (Throwable error) {
			ErrorReporter.report(error, this.getClass(),
				"CVSMathSpreadQuote.computePriceTimestampValues() - ");
		}

	}

	/**
	 * Linear search by equals on the underlying contract; it returns the first match, or null.
	 */
	public QuoteModel findLegQuote(Contract contract) {
		for (int index = 0; index < this.legs.size(); ++index) {
			QuoteModel leg = (QuoteModel) this.legs.get(index);
			if (leg != null && leg.getUnderlying().equals(contract)) {
				return leg;
			}
		}

		return null;
	}

	public ObjectListView getLegs() {
		return this.legs.getView();
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel leg, ObjectListView keys) {
		// With a watcher, the call goes to the watcher's settings object, passing the leg from
		// this object's own list that matches the contract. That object, not this one, recomputes.
		SyncSession watcher = this.getWatcher();
		if (watcher != null) {
			MathSpreadQuote target = (MathSpreadQuote) watcher.getSettings();
			target.onUnderlyingUpdated(this.findLegQuote(leg.getUnderlying()), keys);
		} else {
			this.updateDerivedFields(keys);
		}

	}

	@Override
	public void onFieldDeleted(QuoteModel leg, String key,
		double value, long timestamp, int flags) {
		SyncSession watcher = this.getWatcher();
		if (watcher != null) {
			MathSpreadQuote target = (MathSpreadQuote) watcher.getSettings();
			target.onFieldDeleted(this.findLegQuote(leg.getUnderlying()), key, value, timestamp, flags);
		} else {
			// A single key is wrapped in a list so the same recompute path handles it; the deleted
			// value itself is not used.
			ObjectList keys = new ObjectList(1);
			keys.add(key);
			this.updateDerivedFields(keys.getView());
		}

	}

	@Override
	public void onFieldInserted(QuoteModel leg, String key,
		double value, long timestamp, int flags) {
		SyncSession watcher = this.getWatcher();
		if (watcher != null) {
			MathSpreadQuote target = (MathSpreadQuote) watcher.getSettings();
			target.onFieldInserted(this.findLegQuote(leg.getUnderlying()), key, value, timestamp, flags);
		} else {
			// As with a deletion, only the key name drives the recompute.
			ObjectList keys = new ObjectList(1);
			keys.add(key);
			this.updateDerivedFields(keys.getView());
		}

	}

	@Override
	public void onFieldReplaced(QuoteModel leg, String key,
		double oldValue, double newValue, long timestamp, int flags) {
		SyncSession watcher = this.getWatcher();
		if (watcher != null) {
			MathSpreadQuote target = (MathSpreadQuote) watcher.getSettings();
			target.onFieldReplaced(this.findLegQuote(leg.getUnderlying()), key, oldValue, newValue, timestamp, flags);
		} else {
			// The old and new values are ignored; the leg is re-read for the changed key.
			ObjectList keys = new ObjectList(1);
			keys.add(key);
			this.updateDerivedFields(keys.getView());
		}

	}

	@Override
	public boolean isTrading() {
		// True when any non-null leg is trading; false when there are no legs.
		for (int index = 0; index < this.legs.size(); ++index) {
			QuoteModel leg = (QuoteModel) this.legs.get(index);
			if (leg != null && leg.isTrading()) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected QuoteModel copy() {
		// Each non-null leg is copied, so the new spread listens to the copies rather than to this
		// object's legs. copyFrom then brings over this object's field values.
		ObjectListView legView = this.getLegs();
		ObjectList legCopies = new ObjectList(legView.size());

		for (int index = 0; index < this.legs.size(); ++index) {
			QuoteModel leg = (QuoteModel) this.legs.get(index);
			if (leg != null) {
				legCopies.add(leg.copy());
			}
		}

		QuoteModel copy = new MathSpreadQuote((FormulaInstrument) this.getUnderlying(),
			legCopies.getView());
		copy.copyFrom(this);
		return copy;
	}

	@Override
	protected boolean isSupported(Contract contract) {
		try {
			// Supported when any ordered leg is supported. Any throwable, such as a failed cast,
			// falls back to checking the contract itself.
			ObjectListView orderedLegs = ((FormulaInstrument) contract).getOrderedLegs();

			for (int index = 0; index < orderedLegs.size(); ++index) {
				Contract legContract = (Contract) orderedLegs.get(index);
				if (legContract != null && super.isSupported(legContract)) {
					return true;
				}
			}

			return false;
		} catch (Throwable error) {
			return super.isSupported(contract);
		}
	}

	@Override
	public long getTimestampIn(String key, TimeBasis basis) {
		long timestamp = super.getTimestampIn(key, basis);
		// Only a non-positive own timestamp is replaced. "clsts" takes the minimum over the legs
		// and "opsts" the maximum, while other keys keep their own value. Example: leg "clsts"
		// values 300 and 200 give 200. On an error, such as an empty leg list, it is reported and
		// the timestamp reached so far is returned.
		if (!this.isPositive(timestamp)) {
			try {
				int index;
				if (key.equals("clsts")) {
					ObjectListView legView = this.getLegs();
					timestamp = ((QuoteModel) legView.first()).getTimestampIn(key, basis);

					for (index = 1; index < legView.size(); ++index) {
						timestamp = Math.min(timestamp, ((QuoteModel) legView.get(index)).getTimestampIn(key, basis));
					}
				} else if (key.equals("opsts")) {
					ObjectListView legView = this.getLegs();
					timestamp = ((QuoteModel) legView.first()).getTimestampIn(key, basis);

					for (index = 1; index < legView.size(); ++index) {
						timestamp = Math.max(timestamp, ((QuoteModel) legView.get(index)).getTimestampIn(key, basis));
					}
				}
			} catch (Throwable error) {
				ErrorReporter.report(error, this.getClass(), "patch TS");
			}
		}

		return timestamp;
	}

	@Override
	public boolean isReloaded() {
		// True only when every non-null leg is reloaded; an empty leg list yields true.
		boolean reloaded = true;

		for (int index = 0; index < this.legs.size(); ++index) {
			QuoteModel leg = (QuoteModel) this.legs.get(index);
			if (leg != null) {
				reloaded &= leg.isReloaded();
			}
		}

		return reloaded;
	}
}
