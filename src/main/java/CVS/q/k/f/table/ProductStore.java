/*
 * Backing store for the product table: an ordered list of securities defines the rows, and a map
 * from security to ProductEntry holds each row's values. Row-indexed getters resolve the security
 * at the row and then ask its entry by column key; security-keyed setters update the entry
 * directly and do nothing for a security with no entry.
 */
package CVS.q.k.f.table;

import CVS.LifecycleObject;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.ui.format.LayoutUtils;
import CVS.ui.symbols.SymbolListItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductStore extends LifecycleObject {

    /**
     * Row order, sorted by short name when loaded.
     */
    private final List<Security> products;
    private final Map<Security, ProductEntry> entries;

    public ProductStore() {
        super();
        this.products = new ArrayList<Security>();
        this.entries = new HashMap<>();
    }

    @Override
    protected void release() {
        // Guarded so a second release does nothing; clearing both collections returns the table to
        // its placeholder rows.
        if (isReleased2()) {
            return;
        }
        this.entries.clear();
        this.products.clear();
        super.release();
    }

    public int getRowCount() {
        // An empty store reports 10 rows so the table shows blank placeholder rows; for these
        // getProductAt gives null, the entry lookup misses, and the getters return null or 0.
        return this.products.size() == 0 ? 10 : this.products.size();
    }

    public void setProducts(List<Security> input) {
        // Duplicates are removed by LayoutUtils and the rest sorted by short name, then appended
        // after any existing rows; each gets a new entry in the map, replacing any earlier entry
        // for the same security.
        List<Security> distinczt = LayoutUtils.distinctProducts(input);
        distinczt.sort(Comparator.comparing(Security::getNameShort));
        this.products.addAll(distinczt);
        distinczt.forEach((security) -> {
            this.entries.put(security, new ProductEntry(security));
        });
    }

    public Money getCurrencyValue(int rowIndex, String key) {
        final Security target = getProductAt(rowIndex);
        ProductEntry product = this.entries.get(target);
        if (product != null) {
            return product.getCurrencyValue(key);
        }
        // Null when the row has no entry, which the currency renderer shows as "$0".
        return null;
    }

    public SymbolListItem getProductSymbol(int rowIndex, String key) {
        final Security target = getProductAt(rowIndex);
        ProductEntry product = this.entries.get(target);
        if (product != null) {
            return product.getProduct(key);
        }
        return null;
    }

    public int getOwnedCount(int rowIndex, String key) {
        final Security target = getProductAt(rowIndex);
        ProductEntry product = this.entries.get(target);
        if (product != null) {

            return product.getOwnedCount(key);
        }
        // A missing entry reads as 0 owned, while ProductEntry answers -1 for an unknown key.
        return 0;
    }

    public Security getProductAt(int input) {
        if (products.isEmpty()) {
            return null;
        }
        // With products present, an index past the end throws from ArrayList.get.
        return this.products.get(input);
    }

    public void setCurrencyValue(String mapping, Security key, Money value) {
        ProductEntry product = this.entries.get(key);
        if (product != null) {
            product.setCurrencyValue(mapping, value);
        }
    }

    public void setOwnedCount(String mapping, Security key, int value) {
        ProductEntry product = this.entries.get(key);
        if (product != null) {
            product.setOwnedCount(mapping, value);
        }
    }

    public void setProductDetail(Security key, SessionMonitor state) {
        ProductEntry product = this.entries.get(key);
        if (product != null) {
            product.setState(state);
        }
    }
}
