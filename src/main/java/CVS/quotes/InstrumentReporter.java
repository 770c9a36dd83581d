package CVS.quotes;

import CVS.contract.Instrument2;

/**
 * Base of the derivative quote reporters (CVS.reports.derivative): a round lot study whose
 * subclasses register their own value, text and date fields by name and fill them from each
 * depth update.
 */
public abstract class InstrumentReporter extends RoundLotStudy {
	public InstrumentReporter(Instrument2 instrument) {
		super(instrument);
	}

	/** Returns a new reporter of the subclass's own type for the instrument. */
	protected abstract ChartStudyBase createInstance(Instrument2 instrument);

	@Override
	protected ChartStudyBase createStudy(Instrument2 instrument) {
		return createInstance(instrument);
	}

	@Override
	protected void updateFromTrades(MarketDepthFeed depth) {
		update(depth);
	}

	/** Reads the round lot fields; subclasses read theirs after calling this. */
	protected void update(MarketDepthFeed source) {
		super.updateFromTrades(source);
	}

	/** registers a plain numeric field */
	protected void addValueField(String code) {
		addSizeValue(code);
	}

	/** registers a text field */
	protected void addTextField(String code) {
		addEntry(code);
	}

	/** registers a date field */
	protected void addDateField(String code) {
		addDate(code);
	}

	protected DoubleValue getDoubleValue(String code) {
		return getSize(code);
	}

	protected TextValue getTextValue(String code) {
		return getEntry(code);
	}

	/** Copies a date field of the update into the registered date field of that name. */
	protected void applyDate(DataSetProvider update, String code, StringSet updates) {
		applyLabelField(update, code, updates);
	}
}
