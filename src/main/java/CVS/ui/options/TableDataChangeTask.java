package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that tells the options model's listeners that all of its data changed.
 */
class TableDataChangeTask extends RunnableTask{
    
    final OptionsModel model;
    
    TableDataChangeTask(OptionsModel optionsModel) {
        super();
        Objects.requireNonNull(optionsModel);
        this.model=optionsModel;
    }
    
    @Override
    protected void perform() {
        model.fireTableDataChanged();
    }

    
}
