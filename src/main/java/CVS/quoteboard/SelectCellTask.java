/*
 * Task that, when run, requests focus for the board, writes the stored row and column into its
 * selection fields and calls updateSelection to apply them; the indices are not range-checked
 * here.
 */
package CVS.quoteboard;

import CVS.util.RunnableTask;

import java.util.Objects;

class SelectCellTask extends RunnableTask
{
    final int row;
    final int column;
    final QuoteBoard table;
    
    SelectCellTask(final QuoteBoard t, final int selectedRow, final int selectedColumn) {
        this.row = selectedRow;
        this.column = selectedColumn;
        Objects.requireNonNull(t);
        this.table = t;
    }
    
    @Override
    public void execute() {
        this.table.requestFocusInWindow();
        this.table.requestFocus();
        this.table.selectedRow = this.row;
        this.table.selectedColumn = this.column;
        this.table.updateSelection();
    }
}
