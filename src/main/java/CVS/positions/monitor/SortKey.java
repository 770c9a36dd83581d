/*
 * Holds one column and sort direction for RowComparator; the owner argument is only null-checked,
 * not stored, and either field may be null.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.SortOrder3;
import CVS.order.columns.OrderColumn;

import java.util.Objects;

class SortKey {
    OrderColumn column;
    SortOrder3 order;
    
    SortKey(RowComparator owner, OrderColumn column, SortOrder3 order) {
        Objects.requireNonNull(owner);
        this.column = column;
        this.order = order;
    }
    
    OrderColumn getColumn() {
        return column;
    }
    
    SortOrder3 getOrder() {
        return order;
    }
}
