/*
 * Runnable task that fires a cell update on the options model for the row and column fixed at
 * construction; the indexes are not looked up again when the task runs.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class RowUpdateTask extends RunnableTask{
    final int row;
    final int column;
    final OptionsTableModel model;
    
    RowUpdateTask(OptionsTableModel optionsModel, int row, int column) {
        super();
        this.row=row;
        this.column=column;
        Objects.requireNonNull(optionsModel);
        this.model=optionsModel;
    }
    
    @Override
    protected void execute() {
        model.fireTableCellUpdated(row, column);
    }

    
}
