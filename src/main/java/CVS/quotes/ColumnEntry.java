package CVS.quotes;

import java.util.Objects;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.TradingMode;

/**
 * This class specifies the columns for a combination of exchange, trading
 * mode, product and data set.
 */
class ColumnEntry extends LifecycleObject {

    private Exchange exchange;
    private TradingMode tradingMode;
    private ContractType product;
    /**
     * Package-private so EntryIndex can compare it directly.
     */
    DataSetType source;
    private ObjectList columns;

    /**
     * Creates a new column entry specifier.
     * @param index
     */
    public ColumnEntry(EntryIndex index, Exchange exchange, TradingMode tradingMode,
            ContractType product, DataSetType source) {
        super();

        // The index is only checked, not kept.
        Objects.requireNonNull(index);

        this.exchange = exchange;
        this.tradingMode = tradingMode;
        this.product = product;
        this.source = source;

        // Creates a list to hold the data source columns
        columns = new ObjectList(1);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        exchange = null;
        tradingMode = null;
        product = null;
        source = null;
        // Fields are nulled on release, so an entry released by EntryIndex no longer matches any
        // non-null lookup.
        columns.release();
        super.release();
    }

    public Exchange getExchange() {
        return exchange;
    }

    public TradingMode getTradingMode() {
        return tradingMode;
    }

    public ContractType getProduct() {
        return product;
    }

    public ObjectListView getColumns() {
        return columns.getView();
    }

    public void addColumn(DataSource2 column) {
        columns.add(column);
    }
}
