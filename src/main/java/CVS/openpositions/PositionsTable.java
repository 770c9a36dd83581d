/*
 * Sortable table for the positions model that draws the Grouping column with a tree renderer and
 * every other column with the plain cell renderer. A click on a group row's Grouping cell, either
 * on its expand icon or as a left double-click, flips that node's expansion and rebuilds the
 * visible rows.
 */
package CVS.openpositions;

import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class PositionsTable extends SortableTable {

    private PositionCellRenderer defaultRenderer;
    private PositionTreeCellRenderer groupRenderer;

    PositionsTable(PositionsTableModel model, OpenPositionsStyle style) {
        super(model, model.getColumnModel());

        defaultRenderer = new PositionCellRenderer(model, style);
        groupRenderer = new PositionTreeCellRenderer(model, style);
        model.addTableModelListener(this);

        setRowSelectionAllowed(false);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        String id = getColumnIdentifier(col);
        if (id != null && id.equals("Grouping")) {
            return groupRenderer;
        }
        else {
            return defaultRenderer;
        }
    }

    /**
     * Clears both renderers and releases the model, which in turn releases its table data.
     */
    @Override
    public void dispose() {
        defaultRenderer.clear();
        groupRenderer.clear();
        TableModel tm = getModel();
        if (tm instanceof PositionsTableModel) {
            ((PositionsTableModel) tm).release();
        }
        super.dispose();
    }

    /**
     * Leaf rows, other columns and non-mouse events fall through to the normal editing path. A
     * failure during the check is reported and also falls through.
     */
    @Override
    public boolean editCellAt(int row, int col, EventObject event) {
        try {
            if (event instanceof MouseEvent) {
                MouseEvent mouseEvt = (MouseEvent) event;
                String id = getColumnIdentifier(col);
                if (id != null && id.equals("Grouping")) {
                    PositionsTableModel pm = (PositionsTableModel) getModel();
                    PositionRow pnr = pm.rowAt(row);
                    if (pnr != null && pnr instanceof PositionNode) {
                        PositionNode pn = (PositionNode) pnr;
                        Rectangle cellR = getCellRect(row, col, true);
                        // A hit on the icon toggles with any button or click count; elsewhere in
                        // the cell only a left double-click toggles.
                        if (groupRenderer.hitsExpandIcon(pn, cellR, mouseEvt.getX(), mouseEvt.getY())) {
                            return toggleGroup(mouseEvt, pm, pn);
                        }
                        else if (mouseEvt.getButton() == MouseEvent.BUTTON1) {
                            if (mouseEvt.getClickCount() == 2) {
                                return toggleGroup(mouseEvt, pm, pn);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OpenPositionsDialog - edit cell at");
        }

        return super.editCellAt(row, col, event);
    }

    /**
     * Consumes the event, flips the node's stored state, rebuilds the flat row list and fires a
     * data change. Returning false tells the table that no editor was started.
     */
    private boolean toggleGroup(MouseEvent mouseEvt, PositionsTableModel pm, PositionNode pn) {
        mouseEvt.consume();
        boolean expanded = !pm.isExpanded(pn);
        pm.setExpanded(pn, expanded);
        pm.refresh();
        return false;
    }
}
