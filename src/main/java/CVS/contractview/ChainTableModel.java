package CVS.contractview;

import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.collections.ObjectListView;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Model of the single-contract ladder: row 0 holds the column labels, row 1 the contract with the
 * LadderColumn cells of its quote. A contract is applied on the model's own context; its quote is
 * held only while the colour role is FORE.
 */
class ChainTableModel extends AlignedTableModel implements PriceModeListener, SyntheticQuoteListener {
	/** Row of the contract; row 0 is the label row. */
	private static final int CONTRACT_ROW = 1;
	private final String name;
	private final ActiveKey requestGuard = new ActiveKey();
	private Contract contract;
	private ColorRole mode;
	/** Quote of the contract, null when none is held. */
	QuoteModel quote;
	final LadderPanel owner;

	public ChainTableModel(LadderPanel owner, ColorRole mode) {
		this.name = "DS-CHAIN" + LadderPanel.created++;
		this.owner = owner;
		this.mode = mode;
		PriceConverter.getState().addListener(this);
		LadderColumn[] columns = LadderColumn.values();
		this.setColumnIdentifiers(columns);
		this.setColumnCount(columns.length);
		this.setRowCount(2);
		for (int i = 0; i < columns.length; i++) {
			setValueAt(columns[i].toString(), 0, columns[i].getCode());
		}
		fillRow();
	}

	/**
	 * Releases the quote and stops listening; the model is not used afterwards.
	 */
	public void release() {
		PriceConverter.getState().removeListener(this);
		releaseQuote();
		contract = null;
		markDirty();
	}

	@Override
	public CellAlignment getCellAlignment(int row, int column) {
		return column == LadderColumn.CONTRACT.getCode() ? CellAlignment.LEFT : CellAlignment.RIGHT;
	}

	/**
	 * Queues the contract; a newer setContract or setMode makes this one stale.
	 */
	public void setContract(Contract contract) {
		submit(contract, mode);
	}

	public Contract getContract() {
		return contract;
	}

	public void setMode(ColorRole mode) {
		submit(contract, mode);
	}

	private void submit(Contract contract, ColorRole mode) {
		if (owner.canClose()) {
			return;
		}
		String id = requestGuard.nextId();
		requestGuard.setValue(id);
		ContextRegistry.getOrCreateInstance().getContext(name).submit(new LadderSetContractTask(this, id, contract, mode));
	}

	/**
	 * Applies a queued request; a request superseded by a newer key is dropped.
	 */
	final void setContract(String key, Contract contract, ColorRole mode) {
		try {
			if (owner.canClose() || !requestGuard.isCurrent(key)) {
				return;
			}
			releaseQuote();
			this.contract = contract;
			this.mode = mode;
			// The quote is requested only in the foreground; otherwise the row shows "-".
			if (mode == ColorRole.FORE && contract != null) {
				quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
				if (quote != null) {
					quote.addListener(this);
				}
			}
			fillRow();
			fireTableDataChanged();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DS - Underlying ladder - set contract");
		}
		requestGuard.clearIfCurrent(key);
	}

	private void releaseQuote() {
		if (quote != null) {
			quote.removeListener(this);
			ServerAPI.getInstance().getQuoteHandler().releaseQuote(contract, BidAskMode.TOP_BID_ASK);
			quote = null;
		}
	}

	private void fillRow() {
		setValueAt(contract == null ? "-" : contract.getName(), CONTRACT_ROW, LadderColumn.CONTRACT.getCode());
		setValueAt(text("ls"), CONTRACT_ROW, LadderColumn.LAST.getCode());
		setValueAt(size("bdsz"), CONTRACT_ROW, LadderColumn.BID_SIZE.getCode());
		setValueAt(text("bd"), CONTRACT_ROW, LadderColumn.BID_PRICE.getCode());
		setValueAt(text("ak"), CONTRACT_ROW, LadderColumn.ASK_PRICE.getCode());
		setValueAt(size("aksz"), CONTRACT_ROW, LadderColumn.ASK_SIZE.getCode());
		setValueAt(text("hg"), CONTRACT_ROW, LadderColumn.HIGH.getCode());
		setValueAt(text("lw"), CONTRACT_ROW, LadderColumn.LOW.getCode());
		setValueAt(size("vl"), CONTRACT_ROW, LadderColumn.VOLUME.getCode());
	}

	private String text(String field) {
		String value = quote == null ? null : PriceConverter.formatQuotePrice(field, quote);
		return (value == null || value.length() == 0) ? "-" : value;
	}

	private String size(String field) {
		String value = quote == null ? null : quote.getSizeText(field);
		return (value == null || value.length() == 0) ? "-" : value;
	}

	/** The quote of the given row: only the contract row has one. */
	private QuoteModel getQuoteAt(int row) {
		return row == CONTRACT_ROW ? quote : null;
	}

	public double getBidPrice(int row) {
		QuoteModel q = getQuoteAt(row);
		return q == null ? Double.NaN : q.getValueFor("bd");
	}

	public double getAskPrice(int row) {
		QuoteModel q = getQuoteAt(row);
		return q == null ? Double.NaN : q.getValueFor("ak");
	}

	/**
	 * The last price, or the prior settlement while nothing traded; the settlement once the
	 * market is closed.
	 */
	public double getLastPrice(int row) {
		QuoteModel q = getQuoteAt(row);
		if (q == null) {
			return Double.NaN;
		}
		if (!q.isTrading()) {
			return q.getValueFor("st");
		}
		double value = q.getValueFor("ls");
		return q.isNumber(value) ? value : q.getValueFor("ps");
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel updated, ObjectListView changes) {
		if (requestGuard.hasValue() || updated != quote) {
			return;
		}
		fillRow();
		fireTableRowsUpdated(CONTRACT_ROW, CONTRACT_ROW);
	}

	@Override
	public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
	}

	@Override
	public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) {
	}

	@Override
	public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) {
	}

	/**
	 * A price-format change reformats the contract row.
	 */
	@Override
	public void modeChanged(boolean freshConfig) {
		fillRow();
		fireTableRowsUpdated(CONTRACT_ROW, CONTRACT_ROW);
	}
}
