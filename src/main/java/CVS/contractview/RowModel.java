package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Model of the strips table: one row per strip (a StripRow) with the StripColumn cells of its
 * contract's quote. Rows are applied on the model's own context; quotes are held only while the
 * colour role is FORE.
 */
class RowModel extends AlignedTableModel implements PriceModeListener, SyntheticQuoteListener {
	private final String name;
	private final ObjectList rows = new ObjectList(1);
	private final ObjectList quotes = new ObjectList(1);
	private final ActiveKey requestGuard = new ActiveKey();
	private ColorRole colorRole;
	private ColorRole pendingRole;
	private final ObjectList pendingRows = new ObjectList(1);
	final StripsGrid owner;

	public RowModel(StripsGrid owner, ColorRole colorRole) {
		this.name = "DS-STRIPS" + StripsGrid.counter++;
		this.owner = owner;
		this.colorRole = colorRole;
		this.pendingRole = colorRole;
		PriceConverter.getState().addListener(this);
		StripColumn[] columns = StripColumn.values();
		this.setColumnIdentifiers(columns);
		this.setColumnCount(columns.length);
		this.setRowCount(0);
	}

	/**
	 * Releases the quotes and stops listening; the model is not used afterwards.
	 */
	public void dispose() {
		PriceConverter.getState().removeListener(this);
		releaseQuotes();
		rows.release();
		quotes.release();
		pendingRows.release();
		markDirty();
	}

	@Override
	public CellAlignment getCellAlignment(int row, int column) {
		return column == StripColumn.DESCRIPTION.getCode() ? CellAlignment.LEFT : CellAlignment.RIGHT;
	}

	/**
	 * Queues the strips; a newer setStrips or setColorRole makes this one stale.
	 */
	public void setStrips(ObjectListView strips) {
		pendingRows.clear();
		if (strips != null) {
			pendingRows.addAll(strips);
		}
		ObjectList items = new ObjectList(pendingRows.size());
		items.addAll(pendingRows.getView());
		submit(items, pendingRole);
	}

	public void setColorRole(ColorRole colorRole) {
		pendingRole = colorRole;
		ObjectList items = new ObjectList(pendingRows.size());
		items.addAll(pendingRows.getView());
		submit(items, colorRole);
	}

	private void submit(ObjectList items, ColorRole role) {
		if (owner.canClose()) {
			items.release();
			return;
		}
		String id = requestGuard.nextId();
		requestGuard.setValue(id);
		ContextRegistry.getOrCreateInstance().getContext(name).submit(new DeferredCall(this, id, items, role));
	}

	/**
	 * Applies a queued request; a request superseded by a newer key is dropped.
	 */
	final void applyRow(String key, ObjectList items, ColorRole role) {
		try {
			if (owner.canClose() || !requestGuard.isCurrent(key)) {
				return;
			}
			releaseQuotes();
			rows.clear();
			rows.addAll(items.getView());
			colorRole = role;
			setRowCount(rows.size());
			for (int row = 0; row < rows.size(); row++) {
				StripRow strip = (StripRow) rows.get(row);
				Contract contract = strip == null ? null : strip.getContract();
				// Quotes are requested only in the foreground; other rows show "-".
				QuoteModel quote = null;
				if (role == ColorRole.FORE && contract != null) {
					quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
					if (quote != null) {
						quote.addListener(this);
					}
				}
				quotes.add(quote);
				setValueAt(strip == null ? "-" : strip.getName(), row, StripColumn.DESCRIPTION.getCode());
				fillRow(row, quote);
			}
			fireTableDataChanged();
			owner.refreshRows();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DS - Strips - load rows");
		} finally {
			items.release();
		}
		requestGuard.clearIfCurrent(key);
	}

	private void releaseQuotes() {
		for (int row = 0; row < quotes.size(); row++) {
			QuoteModel quote = (QuoteModel) quotes.get(row);
			if (quote != null) {
				quote.removeListener(this);
				ServerAPI.getInstance().getQuoteHandler().releaseQuote(getContract(row), BidAskMode.TOP_BID_ASK);
			}
		}
		quotes.clear();
	}

	private void fillRow(int row, QuoteModel quote) {
		setValueAt(text("ls", quote), row, StripColumn.LAST.getCode());
		setValueAt(text("nc", quote), row, StripColumn.NET_CHANGE.getCode());
		setValueAt(size("bdsz", quote), row, StripColumn.BID_SIZE.getCode());
		setValueAt(text("bd", quote), row, StripColumn.BID_PRICE.getCode());
		setValueAt(text("ak", quote), row, StripColumn.ASK_PRICE.getCode());
		setValueAt(size("aksz", quote), row, StripColumn.ASK_SIZE.getCode());
		setValueAt(text("hg", quote), row, StripColumn.HIGH.getCode());
		setValueAt(text("lw", quote), row, StripColumn.LOW.getCode());
		setValueAt(size("vl", quote), row, StripColumn.VOLUME.getCode());
		setValueAt(text("ps", quote), row, StripColumn.PREV_SETTLEMENT.getCode());
	}

	private static String text(String field, QuoteModel quote) {
		String value = quote == null ? null : PriceConverter.formatQuotePrice(field, quote);
		return (value == null || value.length() == 0) ? "-" : value;
	}

	private static String size(String field, QuoteModel quote) {
		String value = quote == null ? null : quote.getSizeText(field);
		return (value == null || value.length() == 0) ? "-" : value;
	}

	public Contract getContract(int row) {
		StripRow strip = (row < 0 || row >= rows.size()) ? null : (StripRow) rows.get(row);
		return strip == null ? null : strip.getContract();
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
