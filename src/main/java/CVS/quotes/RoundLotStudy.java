package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.contract.TickSizeResolver;

/**
 * Round Lot trades
 */
public class RoundLotStudy extends ChartStudyBase {
	/** Constructor */
	public RoundLotStudy(Instrument2 instrument) {
		super(instrument);
		// These are the labels that applyFields and updateFromDepth write to.
		addSize("rl");
		addSize("rltsz");
		addSize("oltsz");
		addSize("iu");
		addField("rlt");
		addField("olt");
		addEntry("vtt");
	}

	/**
	 * @param instrument
	 *            - the instrument
	 * @return a new (un-initialized) instance of the round lot study
	 */

	protected ChartStudyBase createStudy(Instrument2 instrument) {
		return new RoundLotStudy(instrument);
	}

	/** Read the round lot fields from a market depth */
	@Override
	protected void updateFromTrades(MarketDepthFeed depth) {
		// Depth updates pass no update record, so no labels are flagged.
		super.updateFromTrades(depth);
		applyDoubleField(depth, "rl", null);
		applyDoubleField(depth, "iu", null);
		applyVtt(depth, "vtt");
	}

	/**
	 * Apply the quote data to the round lot study
	 * 
	 * @param update
	 *            the quote update or null if there is none
	 * @param set
	 *            the available quote field set
	 * @param updates
	 *            update flags
	 */
	@Override
	protected void fillQuote(DataSetProvider update, DataSetFields set, StringSet updates) {
		super.fillQuote(update, set, updates);
		try {
			/* Duplicate fields - copy them over */
			if (set.getNumberField("olt") != null) {
				applyPriceField(update, "olt", updates);
			}
			if (set.getLongField("oltsz") != null) {
				applyDoubleField(update, "oltsz", updates);
			}
			/* Block trade copy over */
			NamedDouble2 price = set.getNumberField("ls");
			NamedLong size = set.getLongField("lssz");
			// The block trade is written after the plain olt and oltsz copy above, so it wins when
			// both arrive in one update.
			if (price != null) {
				boolean oddlots = false;
				// The li flag text may carry R, O or both, sending the block trade to either lot
				// kind or to both.
				StringPair flags = set.getIntField("li");
				boolean roundlots = false;
				if (flags != null) {
					String text = flags.getSecond();
					/* Round / odd lot markers */
					roundlots = text.contains("R");
					oddlots = text.contains("O");
				} else {
					/* Unflagged block trades are copied over to both round and odd lots */
					roundlots = true;
					oddlots = true;
				}
				double block = price.getWeight();
				// Size might be unavailable
				long amount = (size != null) ? size.getValue() : 0L;
				/* Copy over the price and size */
				if (roundlots) {
					NumericCell cell1 = getField("rlt");
					if (cell1 != null) {
						cell1.setValue(block);
						updates.addIfAbsent("rlt");
					}
					DoubleValue amt1 = getSize("rltsz");
					if (amt1 != null) {
						amt1.setValue(amount);
						updates.addIfAbsent("rltsz");
					}
				}
				if (oddlots) {
					NumericCell cell1 = getField("olt");
					if (cell1 != null) {
						cell1.setValue(block);
						updates.addIfAbsent("olt");
					}
					DoubleValue amt1 = getSize("oltsz");
					if (amt1 != null) {
						amt1.setValue(amount);
						updates.addIfAbsent("oltsz");
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - update the round / odd lot trades");
		}
	}

	/**
	 * @param update
	 *            - the data set update
	 * @param label
	 *            - the volume field key
	 * @param updates
	 *            - optional update record
	 */
	protected void applyDoubleField(DataSetProvider update, String label, StringSet updates) {
		// Each apply helper stops silently when the update, the field or the target cell is
		// missing. The label is recorded only when a cell was written and a record was given.
		if (update == null) {
			return;
		}
		NamedLong size = update.getFields().getLongField(label);
		if (size == null) {
			return;
		}
		DoubleValue cell = getSize(label);
		if (cell == null) {
			return;
		}
		cell.setValue(size.getValue());
		if (updates == null) {
			return;
		}
		updates.addIfAbsent(label);
	}

	/**
	 * @param update
	 *            - the data set update
	 * @param label
	 *            - the price field key
	 * @param updates
	 *            - optional update record
	 */
	protected void applyPriceField(DataSetProvider update, String label, StringSet updates) {
		if (update == null) {
			return;
		}
		NamedDouble2 price = update.getFields().getNumberField(label);
		if (price == null) {
			return;
		}
		NumericCell cell = getField(label);
		if (cell == null) {
			return;
		}
		cell.setValue(price.getWeight());
		if (updates == null) {
			return;
		}
		updates.addIfAbsent(label);
	}

	/**
	 * @param update
	 *            - the data set update
	 * @param label
	 *            - the label field key
	 * @param updates
	 *            - optional update record
	 */
	protected void applyLabelField(DataSetProvider update, String label, StringSet updates) {
		if (update == null) {
			return;
		}
		NamedObject dflt = update.getFields().getObjectField(label);
		if (dflt == null) {
			return;
		}
		ContractLabel cell = getDateField(label);
		if (cell == null) {
			return;
		}
		cell.setContract(dflt.getValue());
		if (updates == null) {
			return;
		}
		updates.addIfAbsent(label);
	}

	/**
	 * @param update
	 *            the quote update
	 * @param label
	 *            the column key
	 * @param updates
	 *            an optional update record
	 */
	protected void applyTextField(DataSetProvider update, String label, StringSet updates) {
		if (update == null) {
			return;
		}
		StringPair text = update.getFields().getIntField(label);
		if (text == null) {
			return;
		}
		TextValue cell = getEntry(label);
		if (cell == null) {
			return;
		}
		cell.setValue(text.getSecond());
		if (updates == null) {
			return;
		}
		updates.addIfAbsent(label);
	}

	/** Apply the updates to the volume cache */
	protected void applyVtt(DataSetProvider update, String label) {
		try {
			// update the vtt field
			applyTextField(update, label, null);
			// The cell is read back after the update, so the previous key is cached again when
			// this update carries none.
			TextValue cell = getEntry(label);
			if (cell != null) {
				String key = cell.getValue();
				// refresh the key for this study
				if (key != null) {
					// Keys are indexed under the name of this study's contract.
					TickSizeResolver.getInstance().cacheKey(getUnderlying(), key);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - update the VTT key");
		}
	}

	/** Create new instances of the same study */
	@Override
	protected ChartStudyBase createInstance(Contract security) {
		// The security must be a Instrument2; anything else fails the cast.
		return createStudy((Instrument2) security);
	}
}
