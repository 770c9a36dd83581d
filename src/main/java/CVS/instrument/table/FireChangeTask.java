/*
 * Posts a table-change notification: when run, it calls fireTableChanged on the given
 * PositionTableModel.
 */
package CVS.instrument.table;

import CVS.util.RunnableTask;

class FireChangeTask extends RunnableTask {

    final PositionTableModel table;

    FireChangeTask(PositionTableModel table) {
        super();
        this.table = table;
    }

    @Override
    protected void execute() {
        table.fireTableChanged();
    }
}
