package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Model of the products overview grid: for each product of the series, its first trading months
 * (as many as the series limit, at least one), with the ColumnId cells of each contract's quote.
 * Rows are loaded on the model's own context; quotes are held only while the colour role is FORE.
 */
class FilterSettings extends AlignedTableModel implements PriceModeListener, SyntheticQuoteListener {
    private final String name;
    /** The products (QuoteEntry) of the series. */
    private final ObjectList products = new ObjectList(1);
    /** The rows (StripRow: product name and contract). */
    private final ObjectList rows = new ObjectList(1);
    private final ObjectList quotes = new ObjectList(1);
    private final ActiveKey requestGuard = new ActiveKey();
    private int limit;
    private ColorRole colorRole;
    final ProductGrid owner;

    public FilterSettings(ProductGrid owner, ColorRole colorRole) {
        this.name = "DS-OVERVIEW" + ProductGrid.idCounter++;
        this.owner = owner;
        this.colorRole = colorRole;
        PriceConverter.getState().addListener(this);
        ColumnId[] columns = ColumnId.values();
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
        products.release();
        rows.release();
        quotes.release();
        markDirty();
    }

    @Override
    public CellAlignment getCellAlignment(int row, int column) {
        return column <= ColumnId.CONTRACT.getIndex() ? CellAlignment.LEFT : CellAlignment.RIGHT;
    }

    /**
     * Queues the products and the number of months shown per product; a newer request makes this
     * one stale.
     */
    public void updateRow(ObjectListView points, int index) {
        ObjectList items = new ObjectList(points == null ? 0 : points.size());
        if (points != null) {
            items.addAll(points);
        }
        limit = index;
        submit(items, colorRole);
    }

    public void applyConfig(ColorRole colorRole) {
        ObjectList items = new ObjectList(products.size());
        items.addAll(products.getView());
        submit(items, colorRole);
    }

    private void submit(ObjectList items, ColorRole role) {
        if (owner.canClose()) {
            items.release();
            return;
        }
        String id = requestGuard.nextId();
        requestGuard.setValue(id);
        ContextRegistry.getOrCreateInstance().getContext(name).submit(new ModelUpdateTask(this, id, items, role));
    }

    /**
     * Applies a queued request; a request superseded by a newer key is dropped.
     */
    final void update(String key, ObjectList items, ColorRole role) {
        try {
            if (owner.canClose() || !requestGuard.isCurrent(key)) {
                return;
            }
            ObjectList loaded = new ObjectList(items.size());
            int months = Math.max(limit, 1);
            for (int i = 0; i < items.size(); i++) {
                QuoteEntry product = (QuoteEntry) items.get(i);
                ObjectListView contracts = (product == null || product.getValue() == null) ? null
                        : ServiceLocator.getInstance().getContractsHandler().getTradingMonths(product.getValue());
                for (int m = 0; contracts != null && m < contracts.size() && m < months; m++) {
                    loaded.add(new StripRow(product.getKey(), (Contract) contracts.get(m)));
                }
            }
            // A newer request may have come while the months were loaded.
            if (!requestGuard.isCurrent(key)) {
                loaded.release();
                return;
            }
            releaseQuotes();
            products.clear();
            products.addAll(items.getView());
            rows.clear();
            rows.addAll(loaded.getView());
            loaded.release();
            colorRole = role;
            setRowCount(rows.size());
            for (int row = 0; row < rows.size(); row++) {
                StripRow entry = (StripRow) rows.get(row);
                Contract contract = entry.getContract();
                // Quotes are requested only in the foreground; other rows show "-".
                QuoteModel quote = null;
                if (role == ColorRole.FORE && contract != null) {
                    quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
                    if (quote != null) {
                        quote.addListener(this);
                    }
                }
                quotes.add(quote);
                setValueAt(entry.getName() == null ? "-" : entry.getName(), row, ColumnId.DESCRIPTION.getIndex());
                setValueAt(contract == null ? "-" : contract.getName(), row, ColumnId.CONTRACT.getIndex());
                fillRow(row, quote);
            }
            fireTableDataChanged();
            owner.updateSize();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "DS - Product Overview - load rows");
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
        setValueAt(text("ls", quote), row, ColumnId.LAST.getIndex());
        setValueAt(text("nc", quote), row, ColumnId.NET_CHANGE.getIndex());
        setValueAt(size("bdsz", quote), row, ColumnId.BID_SIZE.getIndex());
        setValueAt(text("bd", quote), row, ColumnId.BID_PRICE.getIndex());
        setValueAt(text("ak", quote), row, ColumnId.ASK_PRICE.getIndex());
        setValueAt(size("aksz", quote), row, ColumnId.ASK_SIZE.getIndex());
        setValueAt(text("hg", quote), row, ColumnId.HIGH.getIndex());
        setValueAt(text("lw", quote), row, ColumnId.LOW.getIndex());
        setValueAt(size("vl", quote), row, ColumnId.VOLUME.getIndex());
        setValueAt(text("st", quote), row, ColumnId.PREV_SETTLEMENT.getIndex());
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
        return (row < 0 || row >= rows.size()) ? null : ((StripRow) rows.get(row)).getContract();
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
