/*
 * Sortable table for conditional orders that stops column dragging and registers its panel as the
 * sort listener, so sorting calls the panel's onRecord.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.SortableTable;

import java.util.Objects;

class OrderTable extends SortableTable {

    final ConditionalOrderPanel panel;

    public OrderTable(ConditionalOrderPanel panel, OrdersTableModel model) {
        super(model);
        this.panel = Objects.requireNonNull(panel);
        super.getTableHeader().setReorderingAllowed(false);
        super.addListener(this.panel);
    }
}
