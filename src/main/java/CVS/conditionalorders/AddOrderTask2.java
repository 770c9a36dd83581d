/*
 * Deferred form of ConditionalOrderPanel.addOrderAt's event-thread branch: when run, it inserts
 * the order into the panel's model at the given row and selects that row.
 */
package CVS.conditionalorders;

import CVS.util.RunnableTask;

import java.util.Objects;

class AddOrderTask2 extends RunnableTask {

    final ConditionalOrder order;
    final int row;
    final boolean select;
    final ConditionalOrderPanel panel;

    AddOrderTask2(ConditionalOrderPanel panel, ConditionalOrder order, int row, boolean select) {
        super();
        this.order = order;
        this.row = row;
        this.select = select;
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    protected void execute() {
        this.panel.tableModel.addOrder(order, row, select);
        if (this.panel.tableModel.getRowCount() > 0) {
            this.panel.table.setRowSelectionInterval(row, row);
        }
        // Scrolls to the cell at the selected row and column, so the newly selected order becomes
        // visible.
        this.panel.table.scrollRectToVisible(this.panel.table.getCellRect(this.panel.table.getSelectedRow(),
                this.panel.table.getSelectedColumn(), true));
    }
}
