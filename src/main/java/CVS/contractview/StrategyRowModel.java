package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

/**
 * Model of a StrategyTablePanel: one row per strategy of the shown type that has the shown
 * contract as a leg, with the StrategyColumn cells of its quote. Rows are loaded on the model's
 * own context; quotes are held only while the colour role is FORE.
 */
class StrategyRowModel extends AlignedTableModel implements PriceModeListener, SyntheticQuoteListener {
	private final String name;
	private final ObjectList rows = new ObjectList(1);
	private final ObjectList quotes = new ObjectList(1);
	private final ActiveKey requestGuard = new ActiveKey();
	private Contract contract;
	private StrategyType strategyType;
	private ColorRole source;
	final StrategyTablePanel owner;

	public StrategyRowModel(StrategyTablePanel owner, ColorRole source) {
		this.name = "DS-STRATEGIES" + StrategyTablePanel.instanceCount++;
		this.owner = owner;
		this.source = source;
		PriceConverter.getState().addListener(this);
		StrategyColumn[] columns = StrategyColumn.values();
		this.setColumnIdentifiers(columns);
		this.setColumnCount(columns.length);
		this.setRowCount(0);
	}

	/**
	 * Releases the quotes and stops listening; the model is not used afterwards.
	 */
	public void clear() {
		PriceConverter.getState().removeListener(this);
		releaseQuotes();
		rows.release();
		quotes.release();
		markDirty();
	}

	@Override
	public CellAlignment getCellAlignment(int row, int column) {
		return column == StrategyColumn.CONTRACT.getIndex() ? CellAlignment.LEFT : CellAlignment.RIGHT;
	}

	/** Shows the strategies of this contract; it is also the default selection. */
	public void setContract(Contract contract) {
		this.contract = contract;
		submit(contract, strategyType, source);
	}

	/** Shows the strategies of this type; null shows every type. */
	public void setStrategyType(StrategyType strategyType) {
		this.strategyType = strategyType;
		submit(contract, strategyType, source);
	}

	public void setSource(ColorRole source) {
		this.source = source;
		submit(contract, strategyType, source);
	}

	public Contract getDefaultContract() {
		return contract;
	}

	private void submit(final Contract contract, final StrategyType type, final ColorRole role) {
		if (owner.canClose()) {
			return;
		}
		final String id = requestGuard.nextId();
		requestGuard.setValue(id);
		ContextRegistry.getOrCreateInstance().getContext(name).submit(new RunnableTask() {
			@Override
			protected void execute() {
				load(id, contract, type, role);
			}
		});
	}

	/**
	 * Applies a queued request; a request superseded by a newer one is dropped.
	 */
	final void load(String id, Contract contract, StrategyType type, ColorRole role) {
		try {
			if (owner.canClose() || !requestGuard.isCurrent(id)) {
				return;
			}
			ObjectListView all = (contract == null) ? null
					: ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForContract(contract);
			if (!requestGuard.isCurrent(id)) {
				return;
			}
			releaseQuotes();
			rows.clear();
			for (int i = 0; all != null && i < all.size(); i++) {
				Strategy strategy = (Strategy) all.get(i);
				if (strategy != null && (type == null || strategy.getCategory() == type)) {
					rows.add(strategy);
				}
			}
			this.contract = contract;
			this.strategyType = type;
			this.source = role;
			setRowCount(rows.size());
			for (int row = 0; row < rows.size(); row++) {
				Strategy strategy = (Strategy) rows.get(row);
				// Quotes are requested only in the foreground; other rows show "-".
				QuoteModel quote = null;
				if (role == ColorRole.FORE) {
					quote = ServerAPI.getInstance().getQuoteHandler().findQuote(strategy, BidAskMode.TOP_BID_ASK);
					if (quote != null) {
						quote.addListener(this);
					}
				}
				quotes.add(quote);
				setValueAt(strategy.getName(), row, StrategyColumn.CONTRACT.getIndex());
				fillRow(row, quote);
			}
			fireTableDataChanged();
			owner.reloadTable();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DS - Strategies - load rows");
		}
		requestGuard.clearIfCurrent(id);
	}

	private void releaseQuotes() {
		for (int row = 0; row < quotes.size(); row++) {
			QuoteModel quote = (QuoteModel) quotes.get(row);
			if (quote != null) {
				quote.removeListener(this);
				ServerAPI.getInstance().getQuoteHandler().releaseQuote((Strategy) rows.get(row), BidAskMode.TOP_BID_ASK);
			}
		}
		quotes.clear();
	}

	private void fillRow(int row, QuoteModel quote) {
		setValueAt(text("ls", quote), row, StrategyColumn.LAST.getIndex());
		setValueAt(text("nc", quote), row, StrategyColumn.NET_CHANGE.getIndex());
		setValueAt(size("bdsz", quote), row, StrategyColumn.BID_SIZE.getIndex());
		setValueAt(text("bd", quote), row, StrategyColumn.BID_PRICE.getIndex());
		setValueAt(text("ak", quote), row, StrategyColumn.ASK_PRICE.getIndex());
		setValueAt(size("aksz", quote), row, StrategyColumn.ASK_SIZE.getIndex());
		setValueAt(text("hg", quote), row, StrategyColumn.HIGH.getIndex());
		setValueAt(text("lw", quote), row, StrategyColumn.LOW.getIndex());
		setValueAt(size("vl", quote), row, StrategyColumn.VOLUME.getIndex());
	}

	private static String text(String field, QuoteModel quote) {
		String value = quote == null ? null : PriceConverter.formatQuotePrice(field, quote);
		return (value == null || value.length() == 0) ? "-" : value;
	}

	private static String size(String field, QuoteModel quote) {
		String value = quote == null ? null : quote.getSizeText(field);
		return (value == null || value.length() == 0) ? "-" : value;
	}

	/** The strategy of the row, or null for a row out of range. */
	public Strategy getRowValue(int row) {
		return (row < 0 || row >= rows.size()) ? null : (Strategy) rows.get(row);
	}

	public QuoteModel getQuote(int row) {
		return (row < 0 || row >= quotes.size()) ? null : (QuoteModel) quotes.get(row);
	}

	public double getBidPrice(int row) {
		QuoteModel quote = getQuote(row);
		return quote == null ? Double.NaN : quote.getValueFor("bd");
	}

	public double getAskPrice(int row) {
		QuoteModel quote = getQuote(row);
		return quote == null ? Double.NaN : quote.getValueFor("ak");
	}

	/**
	 * The last price, or the prior settlement while nothing traded; the settlement once the
	 * market is closed.
	 */
	public double getLastPrice(int row) {
		QuoteModel quote = getQuote(row);
		if (quote == null) {
			return Double.NaN;
		}
		if (!quote.isTrading()) {
			return quote.getValueFor("st");
		}
		double value = quote.getValueFor("ls");
		return quote.isNumber(value) ? value : quote.getValueFor("ps");
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView changes) {
		if (requestGuard.hasValue()) {
			return;
		}
		int row = quotes.indexOf(quote);
		if (row >= 0) {
			fillRow(row, quote);
		}
	}

	@Override
	public void onFieldReplaced(QuoteModel quote, String field, double oldValue, double newValue, long time, int type) {
	}

	@Override
	public void onFieldInserted(QuoteModel quote, String field, double newValue, long time, int type) {
	}

	@Override
	public void onFieldDeleted(QuoteModel quote, String field, double prevValue, long time, int type) {
	}

	/**
	 * A price-format change reformats every row.
	 */
	@Override
	public void modeChanged(boolean freshConfig) {
		for (int row = 0; row < quotes.size(); row++) {
			fillRow(row, (QuoteModel) quotes.get(row));
		}
	}
}
