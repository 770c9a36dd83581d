/*
 * Swing table model for products with five fixed columns: product symbol, owned count, cost,
 * profit and maximum profit. Each cell is fetched from the ProductStore by row and by the column's
 * string key, so the key names here must match those ProductEntry accepts. Setters forward to the
 * store and then fire a full data change.
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.ui.format.LocalizedText;

import java.util.Arrays;
import java.util.List;

public class ProductTableModel extends TableModelBase {

    /**
     * Same order as columnKey; its size is the column count.
     */
    public static final List<String> COLUMN_KEYS = Arrays.asList("product",
            "owned",
            "cost",
            "profit",
            "max profit");

    public static String columnKey(int input) {
        switch (input) {
            case 0:
                return "product";
            case 1:
                return "owned";
            case 2:
                return "cost";
            case 3:
                return "profit";
            case 4:
                return "max profit";
            // Out-of-range columns give an empty key, which getValueAt passes on to the currency
            // lookup.
            default: {
                return "";
            }
        }
    }

    final ProductStore store;

    public ProductTableModel() {
        super();
        this.store = new ProductStore();
    }

    public void clear() {
        // Releases the store's rows; afterwards the store counts 10 placeholder rows.
        this.store.release();
    }

    @Override
    public int getRowCount() {
        return this.store.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 gives a SymbolListItem, column 1 an Integer, and columns 2 to 4 a Money or
        // null.
        final String key = columnKey(columnIndex);
        if (key.equals("product")) {
            return this.store.getProductSymbol(rowIndex, key);
        }
        if (key.equals("owned")) {
            return this.store.getOwnedCount(rowIndex, key);
        }
        return this.store.getCurrencyValue(rowIndex, key);
    }

    @Override
    public String getColumnName(int column) {
        String result = columnKey(column);
        // Column titles are the column keys run through the localisation lookup.
        return LocalizedText.keyText(result);
    }

    public void setProducts(List<Security> input) {
        this.store.setProducts(input);
        this.fireTableDataChanged();
    }

    public void setCurrencyValue(String mapping, Security key, Money value) {
        this.store.setCurrencyValue(mapping, key, value);
        this.fireTableDataChanged();
    }

    public void setOwnedCount(String mapping, Security key, int value) {
        this.store.setOwnedCount(mapping, key, value);
        this.fireTableDataChanged();
    }

    void setProductDetail(Security key, SessionMonitor state) {
        // Unlike the other setters, this does not fire a table change.
        this.store.setProductDetail(key, state);
    }

    public Security getProductAt(int input) {
        return this.store.getProductAt(input);
    }

}
