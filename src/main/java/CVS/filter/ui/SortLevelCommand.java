/*
 * Undoable that sets a stored sort-model snapshot on a table. The factory makes one with the
 * pre-dialog copy for undo and one with the post-dialog copy for redo.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.SortModel;
import CVS.workspace.Undoable;

class SortLevelCommand implements Undoable {
    private final SortableTable table;
    private final SortModel sortModel;

    public SortLevelCommand(SortableTable table, SortModel model) {
        this.table = table;
        this.sortModel = model;
    }

    @Override
    public void execute() {
        table.setSortModel(sortModel);
    }

    @Override
    public void release() {
        // Holds only references; nothing to free.
    }
}
