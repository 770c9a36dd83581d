package CVS.contractview;

import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * Column 0 holds labels and column 1 holds values. Row 0 is the instrument header spanning the
 * table; rows 1–6 follow the OverviewRow codes.
 */
class OverviewTableModel extends AlignedTableModel implements PriceModeListener, SyntheticQuoteListener {

	final OverviewPanel2 panel;

	private CVS.contract.Contract instrument;
	// DATA
	CVS.quotes.QuoteModel quote;
	private CVS.contract.Contract quoteInstrument;
	private boolean suppressUpdates; // prevents updates while an instrument switch is in progress
	private boolean netChangeNegative;
	private ActiveKey sequencer;

	/**
	 * Constructor.
	 * 
	 * @param overviewPanel
	 */
	public OverviewTableModel(final OverviewPanel2 overviewPanel) {
		super();
		
		this.panel=Objects.requireNonNull(overviewPanel);

		PriceConverter.getState().addListener(this);
		// Seven rows are header row 0 plus codes 1..6; a new OverviewRow needs this count raised.
		this.setRowCount(7);
		this.setColumnCount(2);
		this.setValueAt("-", 0, 0);

		// Initialize all available fields
		OverviewRow[] allRows = OverviewRow.values();
		for (int i = 0; i < allRows.length; i++) {
			OverviewRow row = allRows[i];
			this.setValueAt(row.toString(), row.getCode(), 0);
			this.setValueAt("-", row.getCode(), 1);
		}

		this.sequencer = new ActiveKey();
	}

	/**
	 * Detaches from the price converter and releases the quote.
	 */
	@Override
	public void markDirty() {
		// Returns without detaching while the panel's canClose() is true.
		if (this.panel.canClose()) {
			return;
		}

		// Free resources
		PriceConverter.getState().removeListener(this);
		if (this.quote != null) {
			this.quote.removeListener(this);
			// Released with the same BidAskMode used when the quote was requested.
			ServerAPI.getInstance().getQuoteHandler().releaseQuote(this.instrument, BidAskMode.NO_BID_ASK);
			this.quote = null;
		}
		this.instrument = null;

		super.markDirty();
	}

	/**
	 * Tells whether a specific row will be drawn across the entire table.
	 * 
	 * @return TRUE to make the row span over table, FALSE otherwise.
	 */
	@Override
	public boolean isSpanRow(int row) {
		return (row == 0);
	}

	/**
	 * Returns the alignment rule to be applied to a cell.<br>
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	@Override
	public CellAlignment getCellAlignment(int row, int col) {
		return col == 0 ? CellAlignment.LEFT : CellAlignment.RIGHT;
	}

	/**
	 * Set the instrument to be handled.
	 * 
	 * @param instrument
	 */
	public void setInstrument(CVS.contract.Contract instrument) {
		// So no table refresh events get fired
		this.suppressUpdates = true;

		// Remember old instrument
		CVS.contract.Contract oldInstrument=this.instrument;
		
		// Set new instrument
		this.instrument = instrument;

		// Get fraction and use decimals
		String value = "-";
		// Header text is the contract's month number, its year modulo 100, then the name. Example:
		// month 3 and year 2024 give "3 24 (name)".
		if (instrument != null) {
			StringBuilder buffer = CVS.util.StringBuilderPool.borrow();
			try {
				buffer.append(instrument.getPricing().getMonthNumber());
				buffer.append(' ').append(instrument.getSettings().getYear() % 100).append(' ');
				buffer.append('(').append(instrument.getName()).append(')');
				value = buffer.toString();
			} catch (Throwable exc) {
				// Make sure the data view does not interrupt processing - screen is updated regardless.
				value = instrument.getName();
			}
			// Reached on both paths, because the catch handles every Throwable and does not
			// rethrow.
			StringBuilderPool.recycle(buffer);
		}
		this.setValueAt(value, 0, 0); 

		// Reset all rows to empty ("-")
		OverviewRow[] rows = OverviewRow.values();
		for (int i = 0; i < rows.length; i++) {
			this.setValueAt("-", rows[i].getCode(), 1);
		}

		// Process the quotes
		String seq = this.sequencer.nextId();
		this.sequencer.setValue(seq);
		ContextRegistry.getOrCreateInstance().getContext("DS").submit(new ComparisonType(this, seq,oldInstrument));
	}

	public CVS.contract.Contract getInstrument() {
		return instrument;
	}

	/**
	 * switch quote fetches a new quote and removes the listener from the old quote (if it exists).
	 * 
	 * @param seq
	 * @param oldInstrument 
	 */
	void switchQuote(String seq,CVS.contract.Contract oldInstrument) {
		// A newer setInstrument issues a new id, and an older switch then stops at its next
		// isCurrent check.
		if (!this.sequencer.isCurrent(seq)) {
			return;
		}

		if (this.quote != null) {
			this.quote.removeListener(this);
			ServerAPI.getInstance().getQuoteHandler().releaseQuote(this.quoteInstrument, BidAskMode.NO_BID_ASK);
			this.quote = null;
		}

		// Checked again after the release, since another switch may have started meanwhile.
		if (!this.sequencer.isCurrent(seq)) {
			return;
		}

		this.quoteInstrument = this.instrument;
		this.quote = ServerAPI.getInstance().getQuoteHandler().findQuote(this.quoteInstrument, BidAskMode.NO_BID_ASK);

		// With no quote, suppressUpdates stays true and no listener is added, so the values stay
		// "-".
		if (quote != null) {
			if (this.sequencer.isCurrent(seq)) {
				this.refreshAll();
			}

			this.suppressUpdates = false;
			this.quote.addListener(this);
		}

		// Reset state for next change
		this.sequencer.clearIfCurrent(seq);
	}

	/**
	 * Updates the last price cell, falling back to the prior settle while trading.
	 */
	private void updateLast() {
		// While trading, an empty last price falls back to the prior settle with " P" appended. A
		// non-empty last on an inactive quote gets " D". When not trading, the "st" field is
		// shown. Example: empty last and prior settle "101.5" show "101.5 P".
		String value;

		if (this.quote.isTrading()) {
			value = PriceConverter.formatQuotePrice("ls", this.quote);
			if ((value == null) || (value.length() == 0)) {
				value = PriceConverter.formatQuotePrice("ps", this.quote);
				if ((value != null) && (value.length() > 0)) {
					value += " P";
				}
			} else if (!this.quote.isActive()) {
				value += " D";
			}
		} else {
			value = PriceConverter.formatQuotePrice("st", this.quote);
		}

		// Last
		int row = OverviewRow.LAST.getCode();
		this.setValueAt(value, row, 1);
	}

	private void updateNetChange() {
		// Format value
		String value = PriceConverter.formatQuotePrice("nc", this.quote);
		// Double.compare counts -0.0 as negative and NaN as not negative.
		this.netChangeNegative = (Double.compare(this.quote.getValueFor("nc"), 0.0D) < 0);

		// Display
		int row = OverviewRow.NET_CHANGE.getCode();

		this.setValueAt(value, row, 1);
	}

	private void updatePrevSettle() {
		// Format value
		String value = PriceConverter.formatQuotePrice("ps", this.quote);

		// Display
		int row = OverviewRow.PREV_SETTLE.getCode();

		this.setValueAt(value, row, 1);
	}

	public void updateHigh() {
		// Format value
		String value = PriceConverter.formatQuotePrice("hg", this.quote);

		// Display
		int row = OverviewRow.HIGH.getCode();
		this.setValueAt(value, row, 1);
	}

	public void updateLow() {
		// Format value
		String value = PriceConverter.formatQuotePrice("lw", this.quote);

		// Display
		int row = OverviewRow.LOW.getCode();
		this.setValueAt(value, row, 1);
	}

	public void updateVolume() {
		// Format value
		String value = this.quote.getSizeText("vl");

		// Display
		int row = OverviewRow.VOLUME.getCode();
		this.setValueAt(value, row, 1);
	}

	final boolean isNetChangeNegative() {
		return netChangeNegative;
	}

	/**
	 * Follows the same fallback as updateLast and can return NaN. A quote must already be held, or
	 * this throws.
	 */
	public double getLastPrice() {
		double value = Double.NaN;

		if (this.quote.isTrading()) {
			value = this.quote.getValueFor("ls");
			if (!this.quote.isNumber(value)) {
				value = this.quote.getValueFor("ps");
			}
		} else {
			value = this.quote.getValueFor("st");
		}

		return value;
	}

	private void refreshAll() {
		this.updateLast();
		this.updateNetChange();
		this.updatePrevSettle();
		this.updateHigh();
		this.updateLow();
		this.updateVolume();
	}

	/**
	 * Only the cells whose keys changed are rewritten; net change is refreshed together with last.
	 */
	@Override
	public void onUnderlyingUpdated(CVS.quotes.QuoteModel q, ObjectListView changes) {
		if (this.suppressUpdates) {
			return;
		}

		// Refresh
		boolean refreshLast = (changes.indexOf("ls") >= 0) || (changes.indexOf("st") >= 0);
		if (refreshLast) {
			this.updateLast();
			this.updateNetChange();
		}

		if (changes.indexOf("ps") >= 0) {
			this.updatePrevSettle();
		}

		if (changes.indexOf("hg") >= 0) {
			this.updateHigh();
		}

		if (changes.indexOf("lw") >= 0) {
			this.updateLow();
		}

		if (changes.indexOf("vl") >= 0) {
			this.updateVolume();
		}
	}

	@Override
	public void onFieldInserted(CVS.quotes.QuoteModel quote, String sessiondate, double startTime, long interval, int seq) {
	}

	@Override
	public void onFieldReplaced(CVS.quotes.QuoteModel quote, String sessiondate, double startTime, double endTime, long interval, int seq) {
	}

	@Override
	public void onFieldDeleted(CVS.quotes.QuoteModel quote, String sessiondate, double startTime, long interval, int seq) {
	}

	@Override
	public void modeChanged(boolean isFractionalFormat) {
		// Failures are reported here instead of reaching the price converter. Without a quote
		// there is nothing to refresh.
		if (this.quote == null) {
			return;
		}
		try {
			this.refreshAll();
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(), "DataSuite - OverviewView - use decimals changed");
		}
	}
}
