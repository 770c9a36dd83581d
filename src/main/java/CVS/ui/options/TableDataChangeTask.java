/*
 * Runnable task whose run makes the options model fire a full data change, telling listeners that
 * any cell may have changed.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class TableDataChangeTask extends RunnableTask{
    
    final OptionsTableModel model;
    
    TableDataChangeTask(OptionsTableModel optionsModel) {
        super();
        Objects.requireNonNull(optionsModel);
        this.model=optionsModel;
    }
    
    @Override
    protected void execute() {
        model.fireTableDataChanged();
    }

    
}
