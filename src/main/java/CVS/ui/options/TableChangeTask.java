/*
 * Runnable task that passes the TableModelEvent captured at construction to the options model's
 * fireTableChanged when it runs, so listeners receive that same event.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.event.TableModelEvent;

class TableChangeTask extends RunnableTask {

    final TableModelEvent event;

    final OptionsTableModel model;

    TableChangeTask(OptionsTableModel optionsModel, TableModelEvent event) {
        super();
        this.event = event;
        Objects.requireNonNull(optionsModel);
        this.model = optionsModel;
    }

    @Override
    protected void execute() {
        model.fireTableChanged(event);
    }

}
